// Stand-in for the host's intention action, run on a file in an editor.
package com.intellij.codeInsight.intention;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public interface IntentionAction extends FileModifier {
  IntentionAction[] EMPTY_ARRAY = new IntentionAction[0];

  String getText();

  String getFamilyName();

  boolean isAvailable(Project project, Editor editor, PsiFile file);

  void invoke(Project project, Editor editor, PsiFile file);

  default com.intellij.codeInsight.intention.preview.IntentionPreviewInfo generatePreview(Project project, Editor editor, PsiFile file) {
    return com.intellij.codeInsight.intention.preview.IntentionPreviewInfo.EMPTY;
  }

  default com.intellij.psi.PsiElement getElementToMakeWritable(PsiFile currentFile) {
    return currentFile;
  }
}
