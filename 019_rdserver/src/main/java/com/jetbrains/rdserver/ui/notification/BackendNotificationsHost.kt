/*
 * Sends each notification published on the application's message bus to a client's notifications
 * map under a new integer id. Each entry belongs to a lifetime nested in the service's, and it is
 * removed when that lifetime ends. When the notification expires, a coroutine is launched in the
 * service's scope with the model and that nested lifetime.
 */
package com.jetbrains.rdserver.ui.notification

import com.intellij.notification.Notification
import com.intellij.notification.Notifications
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.rd.createNestedDisposable
import com.jetbrains.codeWithMe.model.NewNotificationModel
import com.jetbrains.rd.ide.model.notificationsModel
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rdserver.core.protocol
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicInteger

/** Shows the backend's notifications on a client until they expire (a per-client service). */
class BackendNotificationsHost(private val session: ClientAppSession) : LifetimedService() {
  /**
   * Ids start at 1 and only grow, so concurrent sends get distinct keys.
   */
  private val ids = AtomicInteger()

  init {
    // The connection is disposed with the service's lifetime, so no notification arrives after the
    // service ends.
    ApplicationManager.getApplication().messageBus.connect(serviceLifetime.createNestedDisposable())
      .subscribe(Notifications.TOPIC, object : Notifications {
        override fun notify(notification: Notification) = sendNotification(notification)
      })
  }

  fun sendNotification(notification: Notification) {
    val notifications = session.protocol.notificationsModel.notifications
    val model = NewNotificationModel(notification.title, notification.content)
    val id = ids.incrementAndGet()
    val lifetime = serviceLifetime.createNested()
    notifications[id] = model
    // Termination removes the entry whether the nested lifetime ends by itself or with the
    // service's.
    lifetime.onTermination { notifications.remove(id) }
    notification.whenExpired {
      serviceLifetime.coroutineScope.launch(block = BackendNotificationsHostSendNotificationClosure3x1(model, lifetime))
    }
  }
}
