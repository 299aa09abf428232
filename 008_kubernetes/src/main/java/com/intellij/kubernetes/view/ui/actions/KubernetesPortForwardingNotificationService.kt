/*
 * Watches a port-forwarding process in the background and reports start-up failures as
 * notifications. A caller passes a process, and a coroutine in the project-level scope waits for
 * forwarding to start. On success it can select the matching service in the Services view. On any
 * error it logs a warning and shows a notification whose action selects that service.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.ui.createKubernetesNotification
import com.intellij.kubernetes.view.execution.PortForwardingProcess
import com.intellij.kubernetes.view.execution.wiseWaitForForwardingStart
import com.intellij.kubernetes.view.nodes.selectKubernetesService
import com.intellij.notification.NotificationAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

@Service(Service.Level.PROJECT)
internal class KubernetesPortForwardingNotificationService(
  val project: Project,
  val coroutineScope: CoroutineScope,
) {
  fun subscribeOnProcessAndNotifyErrors(process: PortForwardingProcess, selectInServiceView: Boolean = false) {
    // The coroutine is launched in the scope of the project's service instance looked up here, not
    // through this receiver's own field.
    val service = project.service<KubernetesPortForwardingNotificationService>()
    service.coroutineScope.launch {
      try {
        process.wiseWaitForForwardingStart()
        if (selectInServiceView) {
          selectKubernetesService(project, process)
        }
      }
      catch (c: CancellationException) {
        throw c
      }
      catch (e: Exception) {
        Logger.getInstance(KubernetesPortForwardingNotificationService::class.java).warn(e)

        val message = e.message ?: "unknown"
        createKubernetesNotification(message)
          .addAction(NotificationAction.createSimpleExpiring(KubernetesBundle.message("PortForwarding.notification.content.view")) {
            selectKubernetesService(project, process)
          })
          .notify(project)
      }
    }
  }
}
