/*
 * A quick fix that deletes one annotation. The smart pointer finds the annotation again after
 * edits. When the pointer no longer resolves, the fix does nothing.
 */
package com.intellij.jpa.highlighting;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.SmartPsiElementPointer;

/** Removes an annotation. */
public class RemoveQuickFix implements LocalQuickFix {
  private final SmartPsiElementPointer<PsiAnnotation> myPointer;

  public RemoveQuickFix(SmartPsiElementPointer<PsiAnnotation> pointer) {
    myPointer = pointer;
  }

  @Override
  public String getFamilyName() {
    PsiAnnotation annotation = myPointer.getElement();
    // Keeps the text after the last dot: a.b.Table gives "Remove '@Table'". A name without dots
    // stays whole because lastIndexOf returns -1.
    return "Remove " + (annotation == null ? "annotation" : "'@" + annotation.getQualifiedName().substring(annotation.getQualifiedName().lastIndexOf('.') + 1) + "'");
  }

  @Override
  public void applyFix(Project project, ProblemDescriptor descriptor) {
    PsiAnnotation annotation = myPointer.getElement();
    if (annotation != null) annotation.delete();
  }
}
