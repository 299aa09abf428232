/*
 * Tells a guest, with an information notification in the Collaboration group, that the user it
 * followed asked it to stop following.
 */
package com.intellij.cwm.frontend.notifications

import com.intellij.cwm.plugin.common.users.UserNotifications
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.notification.Notifications
import com.intellij.openapi.project.Project

object GuestNotifications {
  fun showFollowingStoppedNotification(project: Project) {
    Notifications.Bus.notify(Notification(UserNotifications.GROUP_ID, "Following stopped",
                                          "The user you followed asked you to stop following.", NotificationType.INFORMATION))
  }
}
