// Stand-in for the host's message dialog shortcuts.
package com.intellij.openapi.ui;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.ui.messages.MessagesService;

public final class Messages {
  public static final int OK = 0;

  private Messages() {
  }

  public static javax.swing.Icon getErrorIcon() {
    return javax.swing.UIManager.getIcon("OptionPane.errorIcon");
  }

  /**
   * This stub shows the dialog, or only logs it when headless, unlike the host, which hands
   * message dialogs in tests or headless runs to TestDialogManager.
   */
  public static void showMessageDialog(com.intellij.openapi.project.Project project, String message, String title, javax.swing.Icon icon) {
    MessagesService.getInstance().showMessageDialog(project, message, title, new String[]{"OK"}, 0, icon, null);
  }

  public static void showErrorDialog(String message, String title) {
    MessagesService.getInstance().showMessageDialog(null, message, title, new String[]{"OK"}, 0, null, null);
  }

  /** The text entered, or null when cancelled; in unit-test mode the test's input answer. */
  public static String showInputDialog(com.intellij.openapi.project.Project project, String message, String title, javax.swing.Icon icon) {
    if (ApplicationManager.getApplication().isUnitTestMode()) return TestDialogManager.getTestInputImplementation().show(message);
    if (ApplicationManager.getApplication().isHeadlessEnvironment()) return null;
    return (String)javax.swing.JOptionPane.showInputDialog(null, message, title, javax.swing.JOptionPane.QUESTION_MESSAGE, icon, null, null);
  }
}
