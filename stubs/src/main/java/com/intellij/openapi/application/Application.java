// Stand-in for the host's application: services, the EDT, pooled threads, read and write actions, exit.
package com.intellij.openapi.application;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.util.Computable;

import java.util.concurrent.Future;

public interface Application extends ComponentManager {
  void invokeLater(Runnable runnable);

  /** Runs [runnable] later on the EDT unless [expired] holds by then. */
  default void invokeLater(Runnable runnable, ModalityState state, com.intellij.openapi.util.Condition<?> expired) {
    // The modality state is ignored here, unlike the platform, which holds the task until that
    // modality allows it.
    invokeLater(() -> {
      if (!expired.value(null)) runnable.run();
    });
  }

  void invokeAndWait(Runnable runnable);

  boolean isDispatchThread();

  boolean isHeadlessEnvironment();

  boolean isUnitTestMode();

  Future<?> executeOnPooledThread(Runnable runnable);

  void runReadAction(Runnable action);

  <T> T runReadAction(Computable<T> computation);

  void runWriteAction(Runnable action);

  boolean isReadAccessAllowed();

  /** Calls [listener] on each write action until [parent] is disposed. */
  void addApplicationListener(ApplicationListener listener, com.intellij.openapi.Disposable parent);

  void exit(boolean force, boolean exitConfirmed, boolean restart);
}
