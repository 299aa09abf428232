// Stand-in for the host's intention action, run on a file in an editor.
package com.intellij.codeInsight.intention;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public interface IntentionAction extends FileModifier {
  IntentionAction[] EMPTY_ARRAY = new IntentionAction[0];

  String getText();

  String getFamilyName();

  default boolean isAvailable(Project project, Editor editor, PsiFile file) {
    return true;
  }

  void invoke(Project project, Editor editor, PsiFile file);
}
