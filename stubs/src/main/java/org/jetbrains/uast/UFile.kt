// Stand-in for UAST's file and the helpers that find the file, class or method of an element.
package org.jetbrains.uast

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiJavaFile
import org.jetbrains.uast.java.JavaUElementBase

interface UFile : UElement {
  val classes: List<UClass>
}

class JavaUFile(override val javaPsi: PsiJavaFile) : JavaUElementBase(javaPsi), UFile {
  override val classes: List<UClass> get() = javaPsi.classes.mapNotNull { it.toUElementOfType<UClass>() }
}

val UElement.sourcePsiElement: PsiElement? get() = sourcePsi

/**
 * Only a Java file gives a UFile here, whereas UAST also converts Kotlin files.
 */
fun UElement.getContainingUFile(): UFile? = sourcePsi?.containingFile.toUElementOfType<UFile>()

fun UElement.getContainingUClass(): UClass? = getParentOfType(true)

fun UElement.getContainingUMethod(): UMethod? = getParentOfType(true)

object UastUtils {
  @JvmStatic
  fun <T : UElement> getParentOfType(element: UElement, parentClass: Class<T>, strict: Boolean): T? =
    generateSequence(if (strict) element.uastParent else element) { it.uastParent }.filterIsInstance(parentClass).firstOrNull()

  @JvmStatic
  fun getContainingUClass(element: UElement): UClass? = getParentOfType(element, UClass::class.java, true)
}
