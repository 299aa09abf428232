// Stand-in for the host's UAST patterns: which UAST expressions (or their PSI) fit.
package com.intellij.patterns.uast

import com.intellij.patterns.ElementPattern
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNameValuePair
import com.intellij.util.ProcessingContext
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.toUElement

open class UExpressionPattern<T : UExpression, Self : UExpressionPattern<T, Self>>(
  private val conditions: List<(UExpression) -> Boolean>,
) : ElementPattern<T> {
  override fun accepts(o: Any?, context: ProcessingContext): Boolean {
    val expression = (o as? UExpression) ?: (o as? PsiElement).toUElement() as? UExpression ?: return false
    return conditions.all { it(expression) }
  }

  /** The value of attribute [parameterName] of an annotation whose qualified name fits [annotationQualifiedName]. */
  fun annotationParam(annotationQualifiedName: ElementPattern<String>, parameterName: String): UExpressionPattern<T, *> =
    Capture(conditions + { expression ->
      val pair = expression.sourcePsi?.parent as? PsiNameValuePair
      val annotation = pair?.parent as? PsiAnnotation
      annotation != null && pair.attributeName == parameterName && annotationQualifiedName.accepts(annotation.qualifiedName)
    })

  class Capture<T : UExpression>(conditions: List<(UExpression) -> Boolean>) : UExpressionPattern<T, Capture<T>>(conditions)
}

object UastPatterns {
  @JvmStatic
  fun uExpression(): UExpressionPattern.Capture<UExpression> = UExpressionPattern.Capture(emptyList())
}
