/*
 * A quick fix that adds java.io.Serializable to the implements list of the class at or around the
 * problem's element.
 */
package com.intellij.jpa.jpb.model.inspection.fix

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.impl.source.PsiClassImpl
import com.intellij.psi.impl.source.PsiTypeElementImpl
import com.intellij.psi.util.PsiTreeUtil

/** Makes the class [className] implement java.io.Serializable. */
class MakeEmbeddableEntitySerializableFix(private val className: String) : LocalQuickFix {
  override fun getName(): String = "Make '$className' implement 'java.io.Serializable'"

  override fun getFamilyName(): String = "Make class serializable"

  override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
    val element = descriptor.psiElement
    // Uses the flagged element when it is the class itself, else its nearest enclosing class; it
    // does nothing when neither is a PsiClassImpl.
    val psiClass = element as? PsiClassImpl ?: PsiTreeUtil.getParentOfType(element, PsiClass::class.java) as? PsiClassImpl ?: return
    psiClass.implementsList += psiClass.adopt(PsiTypeElementImpl(project, "java.io.Serializable"))
    psiClass.changed()
  }
}
