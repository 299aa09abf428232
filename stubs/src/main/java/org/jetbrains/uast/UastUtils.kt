// Stand-in for UAST's helpers: walking up the tree, finding calls, string hosts.
package org.jetbrains.uast

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiLanguageInjectionHost

/** The nearest element of [clazz] that holds this one (this one included). */
fun <T : UElement> PsiElement?.findContaining(clazz: Class<T>): T? =
  generateSequence(this) { if (it is PsiFile) null else it.parent }.firstNotNullOfOrNull { it.toUElementOfExpectedTypes(clazz) }

fun <T : UElement> PsiElement?.getUastParentOfType(parentClass: Class<out UElement>, strict: Boolean = false): T? {
  val start = if (strict) this?.parent else this
  @Suppress("UNCHECKED_CAST")
  return generateSequence(start) { if (it is PsiFile) null else it.parent }
    .firstNotNullOfOrNull { it.toUElementOfExpectedTypes(parentClass) } as T?
}

inline fun <reified T : UElement> PsiElement?.getUastParentOfType(strict: Boolean = false): T? = getUastParentOfType(T::class.java, strict)

inline fun <reified T : UElement> UElement.getParentOfType(strict: Boolean = true): T? =
  generateSequence(if (strict) uastParent else this) { it.uastParent }.filterIsInstance<T>().firstOrNull()

fun ULiteralExpression.getPsiLanguageInjectionHost(): PsiLanguageInjectionHost? = sourcePsi as? PsiLanguageInjectionHost

/** The call this element is or ends with: a call, or the selector of a qualified call. */
fun UElement.getUCallExpression(): UCallExpression? = when (this) {
  is UCallExpression -> this
  is UQualifiedReferenceExpression -> selector.getUCallExpression()
  else -> null
}
