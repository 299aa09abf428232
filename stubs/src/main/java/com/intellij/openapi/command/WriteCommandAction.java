// Stand-in for the host's undoable command: here it runs the edit in a write action.
package com.intellij.openapi.command;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.psi.PsiFile;

/**
 * Each method only runs the edit in a write action, ignoring project, name and files; the
 * platform's also wraps it in an undoable command.
 */
public final class WriteCommandAction {
  private WriteCommandAction() {
  }

  public static void runWriteCommandAction(Project project, String commandName, String groupId, Runnable runnable, PsiFile... files) {
    ApplicationManager.getApplication().runWriteAction(runnable);
  }

  public static void runWriteCommandAction(Project project, Runnable runnable) {
    ApplicationManager.getApplication().runWriteAction(runnable);
  }

  @SuppressWarnings("unchecked")
  public static <T> T runWriteCommandAction(Project project, Computable<T> computable) {
    Object[] result = new Object[1];
    ApplicationManager.getApplication().runWriteAction(() -> result[0] = computable.compute());
    return (T)result[0];
  }

  public static Builder writeCommandAction(Project project) {
    return new Builder();
  }

  public static Builder writeCommandAction(Project project, PsiFile... files) {
    return new Builder();
  }

  public static Builder writeCommandAction(PsiFile file) {
    return new Builder();
  }

  /** A command to run: its name, then the edit. */
  public static final class Builder {
    public Builder withName(String name) {
      return this;
    }

    public void run(com.intellij.util.ThrowableRunnable<? extends RuntimeException> action) {
      ApplicationManager.getApplication().runWriteAction(action::run);
    }
  }
}
