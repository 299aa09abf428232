// Stand-in for the host's notification: a balloon's group, title, content, type and actions, until it expires.
package com.intellij.notification;

import java.util.ArrayList;
import java.util.List;

public class Notification {
  private final String groupId;
  private final String title;
  private final String content;
  private final NotificationType type;
  private final List<NotificationAction> actions = new ArrayList<>();
  private volatile boolean expired;

  public Notification(String groupId, String title, String content, NotificationType type) {
    this.groupId = groupId;
    this.title = title;
    this.content = content;
    this.type = type;
  }

  public String getGroupId() {
    return groupId;
  }

  public String getTitle() {
    return title;
  }

  public String getContent() {
    return content;
  }

  public NotificationType getType() {
    return type;
  }

  public List<NotificationAction> getActions() {
    return actions;
  }

  public Notification addAction(NotificationAction action) {
    actions.add(action);
    return this;
  }

  public boolean isExpired() {
    return expired;
  }

  public void expire() {
    expired = true;
    NotificationsManager.getNotificationsManager().remove(this);
  }
}
