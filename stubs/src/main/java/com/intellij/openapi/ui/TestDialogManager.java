// Stand-in for the host's hook through which a test answers dialogs.
package com.intellij.openapi.ui;

public final class TestDialogManager {
  private static volatile TestDialog implementation = TestDialog.DEFAULT;
  private static volatile TestInputDialog inputImplementation = TestInputDialog.DEFAULT;

  private TestDialogManager() {
  }

  public static TestDialog setTestDialog(TestDialog newValue) {
    TestDialog old = implementation;
    implementation = newValue == null ? TestDialog.DEFAULT : newValue;
    return old;
  }

  public static TestDialog getTestImplementation() {
    return implementation;
  }

  public static TestInputDialog setTestInputDialog(TestInputDialog newValue) {
    TestInputDialog old = inputImplementation;
    inputImplementation = newValue == null ? TestInputDialog.DEFAULT : newValue;
    return old;
  }

  public static TestInputDialog getTestInputImplementation() {
    return inputImplementation;
  }
}
