// Stand-in for the host's notification action: a named action in a balloon.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

public abstract class NotificationAction extends AnAction {
  private final String text;

  protected NotificationAction(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }

  /** An action that runs [action] when performed. */
  public static NotificationAction createSimpleExpiring(String text, Runnable action) {
    return new NotificationAction(text) {
      @Override
      public void actionPerformed(AnActionEvent e) {
        // Does not expire the notification, unlike the platform's expiring action.
        action.run();
      }
    };
  }

  @Override
  public String toString() {
    return text;
  }
}
