// Stand-in for the host's answer that a test gives to input dialogs.
package com.intellij.openapi.ui;

@FunctionalInterface
public interface TestInputDialog {
  TestInputDialog DEFAULT = message -> {
    throw new RuntimeException(message);
  };

  /** The text entered, or null for Cancel. */
  String show(String message);
}
