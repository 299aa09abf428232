// Stand-in for the web-services plugin's quick fix that deletes an element.
package com.intellij.ws.common.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public class RemoveElementFix implements LocalQuickFix {
  private final PsiElement element;
  private final String name;

  public RemoveElementFix(PsiElement element, String name) {
    this.element = element;
    this.name = name;
  }

  @Override
  public String getFamilyName() {
    return name;
  }

  @Override
  public void applyFix(Project project, ProblemDescriptor descriptor) {
    if (element.isValid()) element.delete();
  }
}
