package com.intellij.ide.notifications;

import com.intellij.ide.history.model.NotificationActionSpec;

/** An action of a parsed product notification: its text and its value. */
final class ActionEntry implements NotificationActionSpec {
  private final String text;
  private final String value;

  /**
   * Text and value are kept as given, and neither is checked for null.
   */
  ActionEntry(String text, String value) {
    this.text = text;
    this.value = value;
  }
}
