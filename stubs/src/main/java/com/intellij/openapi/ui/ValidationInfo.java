// Stand-in for the host's validation result: the message shown for invalid input.
package com.intellij.openapi.ui;

public class ValidationInfo {
  public final String message;

  public ValidationInfo(String message) {
    this.message = message;
  }
}
