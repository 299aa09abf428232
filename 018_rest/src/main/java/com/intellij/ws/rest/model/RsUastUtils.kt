package com.intellij.ws.rest.model

import com.intellij.javaee.utils.JavaeeType
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.psi.PsiElement
import com.intellij.util.text.nullize
import com.intellij.ws.rest.constants.RSAnnotations
import org.jetbrains.uast.UAnnotation
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.evaluateString
import org.jetbrains.uast.toUElementOfType

private val WILDCARD_CONTENT_TYPE = listOf("*/*")

@JvmName("getConsumedContentTypesSet")
fun getConsumedContentTypesSet(maybeMethod: PsiElement): Set<String> {
  // Outside a module, or for a non-method element, the result is an empty set rather than the
  // wildcard.
  val module = ModuleUtilCore.findModuleForPsiElement(maybeMethod) ?: return emptySet()
  val uMethod = maybeMethod.toUElementOfType<UMethod>() ?: return emptySet()
  return getConsumeContentTypes(uMethod, JavaeeType.discover(module, RSAnnotations.PATH)).toSet()
}

fun getConsumeContentTypes(uMethod: UMethod, jeeType: JavaeeType): Iterable<String> = getContentTypes(uMethod.findAnnotation(RSAnnotations.CONSUMES.fqn(jeeType)))

fun getProduceContentTypes(uMethod: UMethod, jeeType: JavaeeType): Iterable<String> = getContentTypes(uMethod.findAnnotation(RSAnnotations.PRODUCES.fqn(jeeType)))

// Falls back to the wildcard type when no content type is declared
private fun getContentTypes(uAnnotation: UAnnotation?): List<String> {
  return getContentType(uAnnotation?.findDeclaredAttributeValue("value")).takeIf { it.isNotEmpty() } ?: WILDCARD_CONTENT_TYPE
}

private fun getContentType(uExpression: UExpression?): List<String> = when (uExpression) {
  is UCallExpression -> uExpression.valueArguments.flatMap { getContentType(it) }
  null -> emptyList()
  else -> uExpression.evaluateString().nullize()?.let { listOf(it) } ?: emptyList()
}
