// Stand-in for the host's message dialog shortcuts.
package com.intellij.openapi.ui;

import com.intellij.openapi.ui.messages.MessagesService;

public final class Messages {
  public static final int OK = 0;

  private Messages() {
  }

  public static javax.swing.Icon getErrorIcon() {
    return javax.swing.UIManager.getIcon("OptionPane.errorIcon");
  }

  public static void showMessageDialog(com.intellij.openapi.project.Project project, String message, String title, javax.swing.Icon icon) {
    MessagesService.getInstance().showMessageDialog(project, message, title, new String[]{"OK"}, 0, icon, null);
  }

  public static void showErrorDialog(String message, String title) {
    MessagesService.getInstance().showMessageDialog(null, message, title, new String[]{"OK"}, 0, null, null);
  }
}
