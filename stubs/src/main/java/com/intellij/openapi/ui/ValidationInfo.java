// Stand-in for the host's validation result: the message shown for invalid input.
package com.intellij.openapi.ui;

import javax.swing.JComponent;

public class ValidationInfo {
  public final String message;
  /** The field whose input is invalid, or null. */
  public JComponent component;

  public ValidationInfo(String message) {
    this.message = message;
  }

  public ValidationInfo(String message, JComponent component) {
    this(message);
    this.component = component;
  }
}
