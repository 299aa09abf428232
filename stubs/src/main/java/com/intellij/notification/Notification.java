// Stand-in for the host's notification: a balloon's group, title, content, type and actions, until it expires.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

public class Notification {
  private final String groupId;
  private final String title;
  private final String content;
  private final NotificationType type;
  private final List<NotificationAction> actions = new ArrayList<>();
  private volatile boolean expired;
  private String subtitle;
  private final List<Runnable> whenExpired = new java.util.concurrent.CopyOnWriteArrayList<>();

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
    // A second expire() runs these actions again; in the platform only the first call takes
    // effect.
    whenExpired.forEach(Runnable::run);
  }

  /** Runs [action] when this notification expires. */
  public Notification whenExpired(Runnable action) {
    whenExpired.add(action);
    return this;
  }

  public String getSubtitle() {
    return subtitle;
  }

  public Notification setSubtitle(String subtitle) {
    this.subtitle = subtitle;
    return this;
  }

  /** Adds a plain action, performed as the notification's action. */
  public Notification addAction(AnAction action) {
    if (action instanceof NotificationAction notificationAction) return addAction(notificationAction);
    if (action != null) addAction(new NotificationAction(String.valueOf(action)) {
      @Override
      public void actionPerformed(AnActionEvent e) {
        action.actionPerformed(e);
      }
    });
    return this;
  }

  /** Shows the notification, and publishes it to the project's listeners. */
  public void notify(Project project) {
    Notifications.Bus.notify(this);
    if (project != null) project.getMessageBus().syncPublisher(Notifications.TOPIC).notify(this);
  }
}
