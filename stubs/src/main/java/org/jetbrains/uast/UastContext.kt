// Stand-in for UAST's conversion of PSI elements into UAST elements.
package org.jetbrains.uast

import com.intellij.psi.PsiElement
import org.jetbrains.uast.java.JavaUastConverter

/**
 * Kotlin declarations give null here, whereas UAST converts them.
 */
fun PsiElement?.toUElement(): UElement? = this?.let { JavaUastConverter.convert(it, UElement::class.java) }

fun <T : UElement> PsiElement?.toUElement(cls: Class<out T>): T? = toUElementOfExpectedTypes(cls)

inline fun <reified T : UElement> PsiElement?.toUElementOfType(): T? = toUElementOfExpectedTypes(T::class.java)

fun <T : UElement> PsiElement?.toUElementOfExpectedTypes(vararg classes: Class<out T>): T? {
  val element = this ?: return null
  for (cls in classes) {
    @Suppress("UNCHECKED_CAST")
    (JavaUastConverter.convert(element, cls) as T?)?.let { return it }
  }
  return null
}
