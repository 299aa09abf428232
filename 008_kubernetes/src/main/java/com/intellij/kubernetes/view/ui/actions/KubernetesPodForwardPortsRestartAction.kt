/*
 * Restarts port forwardings listed in the data context. The action is enabled when at least one
 * listed forwarding has no process or an inactive one. On click, under a write action, it gets or
 * creates a process for every listed forwarding, passing true, and subscribes each process to
 * error notifications.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.view.execution.KubernetesPortForwardingService
import com.intellij.kubernetes.view.execution.PORT_FORWARDINGS
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.components.service

class KubernetesPodForwardPortsRestartAction : KubernetesModelBasedDumbAwareAction() {

  override fun update(apiModel: KubernetesApiModelInterface, event: AnActionEvent) {
    val presentation = event.presentation
    // A missing list leaves the action disabled, and so does an empty one, because any on an empty
    // list is false.
    presentation.isEnabled = event.getData(PORT_FORWARDINGS)?.any { forwarding ->
      KubernetesPortForwardingService.getInstance().getPortForwardingProcess(apiModel, forwarding)?.isActive() != true
    } ?: false
  }

  override fun actionPerformed(apiModel: KubernetesApiModelInterface, event: AnActionEvent) {
    // The !! throws if the list is absent when the action runs.
    val forwardings = event.getData(PORT_FORWARDINGS)!!
    val notificationService = apiModel.project.service<KubernetesPortForwardingNotificationService>()
    runWriteAction {
      forwardings.forEach { forwarding ->
        val process = KubernetesPortForwardingService.getInstance().getOrCreatePortForwarding(apiModel, forwarding, true)
        notificationService.subscribeOnProcessAndNotifyErrors(process)
      }
    }
  }
}
