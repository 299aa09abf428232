// Stand-in for the host's holder of the running application.
package com.intellij.openapi.application;

public final class ApplicationManager {
  private static volatile Application application;

  private ApplicationManager() {
  }

  public static Application getApplication() {
    return application;
  }

  public static void setApplication(Application value) {
    application = value;
  }
}
