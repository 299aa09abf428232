/*
 * Holds a parsed product notification's kind, title, primary and secondary texts and its actions,
 * each stored as passed.
 */
package com.intellij.ide.notifications;

import com.intellij.ide.history.model.NotificationKind;
import com.intellij.ide.history.model.NotificationSpec;

import java.util.List;

/** A product notification parsed from its XML description. */
final class NotificationDescriptor implements NotificationSpec {
  private final NotificationKind kind;
  private final String secondaryText;
  private final String title;
  private final String primaryText;
  /**
   * A raw List; the constructor keeps the caller's list itself, so changes made to it afterwards
   * show here.
   */
  private final List actions;

  NotificationDescriptor(NotificationKind kind, String secondaryText, String title, String primaryText, List actions) {
    this.kind = kind;
    this.secondaryText = secondaryText;
    this.title = title;
    this.primaryText = primaryText;
    this.actions = actions;
  }
}
