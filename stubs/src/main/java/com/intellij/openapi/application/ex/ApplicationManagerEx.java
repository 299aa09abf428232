// Stand-in for the host's extended application manager.
package com.intellij.openapi.application.ex;

public final class ApplicationManagerEx {
  private ApplicationManagerEx() {
  }

  public static boolean isInIntegrationTest() {
    return Boolean.getBoolean("idea.is.integration.test");
  }
}
