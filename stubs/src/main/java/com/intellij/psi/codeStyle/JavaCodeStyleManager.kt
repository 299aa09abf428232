// Stand-in for the host's Java code style: shortens qualified annotation names to imported ones, suggests unique names.
package com.intellij.psi.codeStyle

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.PsiAnnotationImpl
import com.intellij.psi.impl.source.PsiJavaFileImpl

class JavaCodeStyleManager private constructor() {
  /** Writes each qualified annotation name in [element] by its short name, importing it unless another class of that name is. */
  fun shortenClassReferences(element: PsiElement): PsiElement {
    // Only annotation names are shortened, unlike the host, which shortens every class reference.
    val file = element.containingFile as? PsiJavaFileImpl ?: return element
    fun visit(e: PsiElement) {
      if (e is PsiAnnotationImpl && e.nameText.contains('.')) {
        val shortName = e.nameText.substringAfterLast('.')
        if (file.imports.none { it.endsWith(".$shortName") && it != e.nameText }) {
          if (e.nameText !in file.imports) file.imports += e.nameText
          e.nameText = shortName
          e.changed()
        }
      }
      e.children.forEach(::visit)
    }
    visit(element)
    return element
  }

  /** [baseName], or with a number added, so that no field of the class of [context] has it. */
  fun suggestUniqueVariableName(baseName: String, context: com.intellij.psi.PsiElement, lookForward: Boolean): String {
    val psiClass = context as? com.intellij.psi.PsiClass ?: com.intellij.psi.util.PsiTreeUtil.getParentOfType(context, com.intellij.psi.PsiClass::class.java)
    val used = psiClass?.allFields?.map { it.name }.orEmpty().toSet()
    return if (baseName !in used) baseName else generateSequence(1) { it + 1 }.map { "$baseName$it" }.first { it !in used }
  }

  companion object {
    private val INSTANCE = JavaCodeStyleManager()

    @JvmStatic
    fun getInstance(project: Project): JavaCodeStyleManager = INSTANCE
  }
}
