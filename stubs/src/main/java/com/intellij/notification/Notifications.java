// Stand-in for the host's notification bus: a notified balloon is kept by the notifications manager until it expires,
// and published to the topic's listeners.
package com.intellij.notification;

import com.intellij.util.messages.Topic;

public interface Notifications {
  Topic<Notifications> TOPIC = new Topic<>("Notifications", Notifications.class);

  void notify(Notification notification);


  final class Bus {
    private Bus() {
    }

    public static void notify(Notification notification) {
      NotificationsManager.getNotificationsManager().add(notification);
      com.intellij.openapi.application.ApplicationManager.getApplication().getMessageBus().syncPublisher(TOPIC).notify(notification);
    }
  }
}
