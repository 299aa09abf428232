// Stand-in for the host's answer that a test gives to dialogs.
package com.intellij.openapi.ui;

@FunctionalInterface
public interface TestDialog {
  TestDialog DEFAULT = message -> {
    throw new RuntimeException(message);
  };
  TestDialog OK = message -> Messages.OK;
  TestDialog NO = message -> Messages.OK + 1;

  int show(String message);
}
