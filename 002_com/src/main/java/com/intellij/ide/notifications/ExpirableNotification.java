package com.intellij.ide.notifications;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;

/** A product notification balloon that a later equal one expires. */
final class ExpirableNotification extends Notification {
  private final long key;
  private final char position;

  ExpirableNotification(String title, long key, String content, char position, NotificationType type) {
    // Every instance uses the "Product Notifications" group, so that group's settings apply to all
    // of them.
    super("Product Notifications", title, content, type);
    this.key = key;
    this.position = position;
  }
}
