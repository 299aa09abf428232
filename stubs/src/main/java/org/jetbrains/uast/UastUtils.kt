// Stand-in for UAST's helpers: walking up the tree, finding calls, string hosts.
package org.jetbrains.uast

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiLanguageInjectionHost

/** This element and the elements that hold it. */
val UElement.withContainingElements: Sequence<UElement>
  get() = generateSequence(this) { it.uastParent }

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

fun <T : UElement> UElement.getParentOfType(parentClass: Class<T>, strict: Boolean = true): T? =
  generateSequence(if (strict) uastParent else this) { it.uastParent }.filterIsInstance(parentClass).firstOrNull()

inline fun <reified T : UElement> UElement.getParentOfType(strict: Boolean = true): T? =
  generateSequence(if (strict) uastParent else this) { it.uastParent }.filterIsInstance<T>().firstOrNull()

fun ULiteralExpression.getPsiLanguageInjectionHost(): PsiLanguageInjectionHost? = sourcePsi as? PsiLanguageInjectionHost

/** The call that this element, or one of its [searchLimit] nearest parents, is or ends with. */
fun UElement.getUCallExpression(searchLimit: Int): UCallExpression? =
  generateSequence(this) { it.uastParent }.take(searchLimit + 1).firstNotNullOfOrNull { it.getUCallExpression() }

/** The qualified expression a.b() whose selector this call is, or this expression. */
fun UExpression.getQualifiedParentOrThis(): UExpression =
  sourcePsi.toUElementOfType<UQualifiedReferenceExpression>()?.takeIf { it.selector == this } ?: this

/** Whether nothing runs after [element] before control leaves [scope]: each statement on the way is the last of its block. */
fun isLastElementInControlFlow(element: UElement, scope: UElement?): Boolean {
  val stop = scope?.sourcePsi
  for (e in generateSequence(element.sourcePsi) { it.parent }.takeWhile { it != stop && it !is PsiFile }) {
    val parent = e.parent
    if (parent is com.intellij.psi.PsiCodeBlock && parent.statements.lastOrNull() != e) return false
  }
  return true
}

/** The call this element is or ends with: a call, or the selector of a qualified call. */
fun UElement.getUCallExpression(): UCallExpression? = when (this) {
  is UCallExpression -> this
  is UQualifiedReferenceExpression -> selector.getUCallExpression()
  else -> null
}

/** What this element refers to, when it is a reference. */
fun UElement.tryResolve(): PsiElement? = (this as? UReferenceExpression)?.resolve()
