// Stand-in for the host's EDT invoker: runs a task on Swing's event thread and waits for it.
package com.intellij.util.ui;

import javax.swing.SwingUtilities;
import java.lang.reflect.InvocationTargetException;

public final class EdtInvocationManager {
  private EdtInvocationManager() {
  }

  public static void invokeAndWaitIfNeeded(Runnable runnable) {
    if (SwingUtilities.isEventDispatchThread()) {
      runnable.run();
      return;
    }
    try {
      SwingUtilities.invokeAndWait(runnable);
    }
    catch (InvocationTargetException e) {
      throw new RuntimeException(e.getTargetException());
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }
}
