// Stand-in for the host's holder of a new-UI value that overrides the stored one for this session.
package com.intellij.ui;

public final class NewUiValue {
  private static volatile Boolean override;

  private NewUiValue() {
  }

  public static void overrideNewUiForOneRemDevSession(boolean value) {
    override = value;
  }

  static Boolean getOverride() {
    return override;
  }
}
