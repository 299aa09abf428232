package com.intellij.jpa.jpb.model.reference

import com.intellij.psi.PsiClass
import org.jetbrains.uast.UClass

/** What the code of a class's language (and its code generators, such as Lombok) already gives a class. */
class TemplateHelper private constructor() {
  /** Whether the class gets a no-arg constructor without writing one (Lombok's @NoArgsConstructor). */
  fun isDontNeedNoArgConstructor(aClass: UClass): Boolean = aClass.javaPsi.hasAnnotation("lombok.NoArgsConstructor")

  companion object {
    /** The helper of [psiClass]'s language; Java is the one language here. */
    @JvmStatic
    fun getInstance(psiClass: PsiClass): TemplateHelper? = TemplateHelper()
  }
}
