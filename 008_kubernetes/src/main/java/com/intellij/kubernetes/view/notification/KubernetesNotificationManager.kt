/*
 * A project service that shows cluster warnings and request errors as notifications. It skips any
 * notification whose content and type match one already shown since the last reset.
 * exceptionHandler lets coroutines send uncaught failures here.
 */
package com.intellij.kubernetes.view.notification

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.ui.kubernetesNotificationGroup
import com.intellij.kubernetes.ui.createKubernetesNotification
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler

/** Tells the user of a project what the cluster commands reported; each message once until [reset]. */
@Service(Service.Level.PROJECT)
class KubernetesNotificationManager(private val project: Project) {
  /**
   * A copy-on-write list, so the duplicate check and the notifications getter each iterate a
   * stable snapshot while other calls may add to it.
   */
  private val shown = CopyOnWriteArrayList<Notification>()

  /**
   * Cancellation is how coroutines normally stop, so it is not reported.
   */
  val exceptionHandler: CoroutineExceptionHandler = CoroutineExceptionHandler { _, e ->
    if (e !is CancellationException) reportRequestError(e)
  }

  fun reportWarning(message: String) {
    notify(kubernetesNotificationGroup.createNotification(KubernetesBundle.message("KubernetesNotification.title"), message, NotificationType.WARNING))
  }

  /**
   * The error is logged on every call, even when its notification is skipped as a duplicate. With
   * no message, the exception's toString is shown instead.
   */
  fun reportRequestError(e: Throwable) {
    logger<KubernetesNotificationManager>().warn("Cluster request failed", e)
    notify(createKubernetesNotification(e.message ?: e.toString()))
  }

  private fun notify(notification: Notification) {
    // Duplicates are matched by content and type only. A warning and an error with the same text
    // are both shown.
    if (shown.any { it.content == notification.content && it.type == notification.type }) return
    shown += notification
    notification.notify(project)
  }

  /** The messages shown since the last reset. */
  val notifications: List<Notification> get() = shown.toList()

  /**
   * After a reset, each message can be shown once more.
   */
  fun reset() {
    shown.clear()
  }

  companion object {
    fun getInstance(project: Project): KubernetesNotificationManager = project.service()
  }
}
