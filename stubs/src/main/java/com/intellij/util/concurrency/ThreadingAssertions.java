// Stand-in for the host's thread checks: each throws when the current thread breaks the rule.
package com.intellij.util.concurrency;

import com.intellij.openapi.application.ApplicationManager;

public final class ThreadingAssertions {
  private ThreadingAssertions() {
  }

  /** The kinds of access an action asserts. */
  public enum Mode { IMPLICIT, READ, WRITE }

  public static void assertBackgroundThread() {
    if (ApplicationManager.getApplication().isDispatchThread()) throw new IllegalStateException("Must not be called on the EDT");
  }

  public static void assertNoReadAccess() {
    if (ApplicationManager.getApplication().isReadAccessAllowed()) throw new IllegalStateException("Must not be called under read action");
  }
}
