// Stand-in for the host's notification groups: those the descriptors declare, by id.
package com.intellij.notification;

import com.intellij.notification.impl.NotificationGroupEP;
import com.intellij.openapi.extensions.ExtensionPointName;

public final class NotificationGroupManager {
  private static final NotificationGroupManager INSTANCE = new NotificationGroupManager();
  private static final ExtensionPointName<NotificationGroupEP> EP_NAME = new ExtensionPointName<>("com.intellij.notificationGroup");

  public static NotificationGroupManager getInstance() {
    return INSTANCE;
  }

  /** The declared group, or null. */
  public NotificationGroup getNotificationGroup(String groupId) {
    for (NotificationGroupEP ep : EP_NAME.getExtensionList()) {
      if (groupId.equals(ep.id)) return new NotificationGroup(ep.id);
    }
    return null;
  }
}
