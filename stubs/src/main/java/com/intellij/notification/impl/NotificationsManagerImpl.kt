// Stand-in for the host's notifications manager: the client property that marks a balloon of a notification.
package com.intellij.notification.impl

object NotificationsManagerImpl {
  @JvmField
  val NOTIFICATION_BALLOON_FLAG: Any = "NotificationBalloon"
}
