// Stand-in for the host's message dialog shortcuts.
package com.intellij.openapi.ui;

import com.intellij.openapi.ui.messages.MessagesService;

public final class Messages {
  public static final int OK = 0;

  private Messages() {
  }

  public static void showErrorDialog(String message, String title) {
    MessagesService.getInstance().showMessageDialog(null, message, title, new String[]{"OK"}, 0, null, null);
  }
}
