// Stand-in for the host's dialog that asks for the name of a new file: an input dialog, or its default text where there
// is no display to show one.
package com.intellij.ide.actions;

import com.intellij.openapi.application.ApplicationManager;

import javax.swing.JOptionPane;

public final class CreateFileFromTemplateDialog {
  private CreateFileFromTemplateDialog() {
  }

  public static final class Builder {
    private final String title;
    private String defaultText = "";

    public Builder(String title) {
      this.title = title;
    }

    public Builder setDefaultText(String text) {
      defaultText = text;
      return this;
    }

    /** The name entered, or null when the dialog is cancelled. */
    public String show() {
      if (ApplicationManager.getApplication().isHeadlessEnvironment()) return defaultText;
      return JOptionPane.showInputDialog(null, "Name:", title, JOptionPane.PLAIN_MESSAGE, null, null, defaultText) instanceof String s ? s : null;
    }
  }
}
