// Stand-in for the host's wrapper that runs intentions as quick fixes.
package com.intellij.codeInspection;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;

public class IntentionWrapper implements LocalQuickFix {
  private final IntentionAction action;

  public IntentionWrapper(IntentionAction action) {
    this.action = action;
  }

  public IntentionAction getAction() {
    return action;
  }

  @Override
  public String getName() {
    return action.getText();
  }

  @Override
  public String getFamilyName() {
    return action.getFamilyName();
  }

  @Override
  public boolean startInWriteAction() {
    return action.startInWriteAction();
  }

  @Override
  public void applyFix(Project project, ProblemDescriptor descriptor) {
    PsiFile file = descriptor.getPsiElement().getContainingFile();
    // Uses whichever text editor is selected, even one showing another file; IntelliJ invokes the
    // action with the editor open on the problem's file.
    action.invoke(project, FileEditorManager.getInstance(project).getSelectedTextEditor(), file);
  }

  public static List<LocalQuickFix> wrapToQuickFixes(List<? extends IntentionAction> actions, PsiFile file) {
    List<LocalQuickFix> result = new ArrayList<>();
    for (IntentionAction action : actions) {
      result.add(action instanceof LocalQuickFix fix ? fix : new IntentionWrapper(action));
    }
    return result;
  }
}
