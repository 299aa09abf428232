// Stand-in for the host's start phases: a phase has occurred once the application is set up to that point.
package com.intellij.diagnostic;

import com.intellij.openapi.application.ApplicationManager;

public enum LoadingState {
  APP_READY;

  public boolean isOccurred() {
    return ApplicationManager.getApplication() != null;
  }
}
