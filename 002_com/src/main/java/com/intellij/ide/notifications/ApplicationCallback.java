package com.intellij.ide.notifications;

import com.intellij.openapi.application.Application;

/** A task for the event thread: given the application, or told that it is disposed. */
@FunctionalInterface
interface ApplicationCallback {
  void accept(Application application);

  /**
   * Does nothing by default, so a lambda ignores disposal.
   */
  default void onDisposed(long key) {
  }
}
