// Stand-in for the host's quick fix that edits the PSI of the problem's element.
package com.intellij.modcommand;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public abstract class PsiUpdateModCommandQuickFix implements LocalQuickFix {
  protected abstract void applyFix(Project project, PsiElement element, ModPsiUpdater updater);

  @Override
  public void applyFix(Project project, ProblemDescriptor descriptor) {
    // Passes the live element and an empty updater; the platform edits a copy of the file.
    applyFix(project, descriptor.getStartElement(), new ModPsiUpdater() {
    });
  }
}
