// Stand-in for the host's notification action: a named action in a balloon.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;

public abstract class NotificationAction extends AnAction {
  private final String text;

  protected NotificationAction(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }
}
