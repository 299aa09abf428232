// Stand-in for the host's undoable command: here it runs the edit in a write action.
package com.intellij.openapi.command;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public final class WriteCommandAction {
  private WriteCommandAction() {
  }

  public static void runWriteCommandAction(Project project, String commandName, String groupId, Runnable runnable, PsiFile... files) {
    ApplicationManager.getApplication().runWriteAction(runnable);
  }

  public static void runWriteCommandAction(Project project, Runnable runnable) {
    ApplicationManager.getApplication().runWriteAction(runnable);
  }
}
