// Stand-in for the host's query-parameter support of JVM frameworks: the parameters of a declaration that carry an
// annotation name the query parameters they read.
package com.intellij.microservices.jvm.url

import com.intellij.microservices.url.FrameworkUrlPathSpecification
import com.intellij.psi.PsiElement
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.evaluateString
import org.jetbrains.uast.toUElementOfType

class AnnotationQueryParameterSupport(val specification: FrameworkUrlPathSpecification, val annotationFqn: String) {
  /** The query parameter names of [declaration]: the "value" of the annotation on each of its parameters, else the parameter's name. */
  fun getQueryParameters(declaration: PsiElement): List<String> {
    val method = declaration.toUElementOfType<UMethod>() ?: return emptyList()
    return method.uastParameters.mapNotNull { parameter ->
      val annotation = parameter.findAnnotation(annotationFqn) ?: return@mapNotNull null
      annotation.findAttributeValue("value")?.evaluateString() ?: parameter.name
    }
  }
}
