/*
 * Shows the following notifications of the Collaboration group on the application bus: either a
 * follow request that the user can accept, or a note that following moved from one user to
 * another.
 */
package com.intellij.cwm.plugin.common.users

import com.intellij.notification.Notification
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationType
import com.intellij.notification.Notifications
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.RdUserModel

object UserNotifications {
  const val GROUP_ID = "Collaboration"

  /** Asks whether to follow [user], who requested it; a forced request is followed at once. */
  fun askForFollowOtherUser(project: Project, user: RdUserModel, force: Boolean, onAccept: () -> Unit) {
    // A forced request shows no notification and calls onAccept right away.
    if (force) {
      onAccept()
      return
    }
    val notification = Notification(GROUP_ID, "Follow request", "${user.name} asks you to follow them.", NotificationType.INFORMATION)
    notification.addAction(object : NotificationAction("Follow") {
      override fun actionPerformed(e: AnActionEvent) {
        // Expires the notification before accepting, so that it goes away and its Follow action is
        // not offered again.
        notification.expire()
        onAccept()
      }
    })
    Notifications.Bus.notify(notification)
  }

  fun showFollowingRetargetNotification(project: Project, from: RdUserModel, to: RdUserModel) {
    Notifications.Bus.notify(Notification(GROUP_ID, "Following moved",
                                          "You now follow ${to.name} instead of ${from.name}.", NotificationType.INFORMATION))
  }
}
