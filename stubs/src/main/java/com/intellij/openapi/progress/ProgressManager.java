// Stand-in for the host's progress manager: a cancelled (interrupted) computation stops where it checks.
package com.intellij.openapi.progress;

public final class ProgressManager {
  private ProgressManager() {
  }

  public static void checkCanceled() {
    if (Thread.currentThread().isInterrupted()) throw new ProcessCanceledException();
  }
}
