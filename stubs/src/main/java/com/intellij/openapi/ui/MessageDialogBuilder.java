// Stand-in for the host's builder of yes/no dialogs; in unit-test mode the test's chosen answer is taken.
package com.intellij.openapi.ui;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.messages.MessagesService;

public final class MessageDialogBuilder {
  private final String title;
  private final String message;
  private String yesText = "OK";
  private String noText = "Cancel";

  private MessageDialogBuilder(String title, String message) {
    this.title = title;
    this.message = message;
  }

  public static MessageDialogBuilder okCancel(String title, String message) {
    return new MessageDialogBuilder(title, message);
  }

  public MessageDialogBuilder yesText(String yesText) {
    this.yesText = yesText;
    return this;
  }

  public MessageDialogBuilder noText(String noText) {
    this.noText = noText;
    return this;
  }

  public boolean ask(Project project) {
    if (ApplicationManager.getApplication().isUnitTestMode()) return TestDialogManager.getTestImplementation().show(message) == Messages.OK;
    return MessagesService.getInstance().showMessageDialog(project, message, title, new String[]{yesText, noText}, 0, null, null) == Messages.OK;
  }
}
