package com.intellij.ide.history.model;

import com.intellij.notification.NotificationType;

/** The kind of a product notification and the notification type it is shown with. */
public final class NotificationKind {
  public static final NotificationKind INFO = new NotificationKind(NotificationType.INFORMATION);
  public static final NotificationKind WARNING = new NotificationKind(NotificationType.WARNING);
  public static final NotificationKind ERROR = new NotificationKind(NotificationType.ERROR);

  private final NotificationType type;

  /**
   * Being private, the constructor leaves the three constants as the only instances, so kinds can
   * be compared with ==.
   */
  private NotificationKind(NotificationType type) {
    this.type = type;
  }
}
