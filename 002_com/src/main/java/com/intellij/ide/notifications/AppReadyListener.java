package com.intellij.ide.notifications;

import com.intellij.ide.AppLifecycleListener;

/** Runs the task once the application has started. */
final class AppReadyListener implements AppLifecycleListener {
  private final Runnable runnable;

  AppReadyListener(Runnable runnable) {
    this.runnable = runnable;
  }

  @Override
  public void appStarted() {
    // Runs on every appStarted call, since the listener never unregisters itself.
    runnable.run();
  }
}
