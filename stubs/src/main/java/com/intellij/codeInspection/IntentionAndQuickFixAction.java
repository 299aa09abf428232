// Stand-in for the host's action that is both an intention and a quick fix.
package com.intellij.codeInspection;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public abstract class IntentionAndQuickFixAction implements LocalQuickFix, IntentionAction {
  @Override
  public abstract String getName();

  public abstract void applyFix(Project project, PsiFile file, Editor editor);

  @Override
  public String getText() {
    return getName();
  }

  @Override
  public void applyFix(Project project, ProblemDescriptor descriptor) {
    applyFix(project, descriptor.getPsiElement().getContainingFile(), FileEditorManager.getInstance(project).getSelectedTextEditor());
  }

  @Override
  public void invoke(Project project, Editor editor, PsiFile file) {
    applyFix(project, file, editor);
  }

  /**
   * Always gives an empty preview; IntelliJ's default applies the action to a copy of the file and
   * shows the difference.
   */
  public IntentionPreviewInfo generatePreview(Project project, Editor editor, PsiFile file) {
    return IntentionPreviewInfo.EMPTY;
  }

  @Override
  public boolean isAvailable(com.intellij.openapi.project.Project project, com.intellij.openapi.editor.Editor editor, com.intellij.psi.PsiFile file) {
    return true;
  }
}
