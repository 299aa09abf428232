// Stand-in for the host's fix that is both a quick fix and an intention on one element.
package com.intellij.codeInspection;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public abstract class LocalQuickFixAndIntentionActionOnPsiElement implements LocalQuickFix, IntentionAction {
  private final PsiElement element;

  protected LocalQuickFixAndIntentionActionOnPsiElement(PsiElement element) {
    this.element = element;
  }

  public abstract void invoke(Project project, PsiFile file, Editor editor, PsiElement startElement);

  @Override
  public String getText() {
    return getName();
  }

  @Override
  public void invoke(Project project, Editor editor, PsiFile file) {
    invoke(project, file, editor, element);
  }

  @Override
  public void applyFix(Project project, ProblemDescriptor descriptor) {
    invoke(project, element.getContainingFile(), null, element);
  }

  /**
   * Always true in this stub, whereas IntelliJ's version is false once the element is no longer
   * valid.
   */
  @Override
  public boolean isAvailable(com.intellij.openapi.project.Project project, com.intellij.openapi.editor.Editor editor, com.intellij.psi.PsiFile file) {
    return true;
  }
}
