/*
 * Stops the port forwardings selected in the UI. The action is enabled only when at least one
 * selected forwarding has an active process, and invoking it stops the selected forwardings inside
 * a write action.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.view.execution.KubernetesPortForwardingService
import com.intellij.kubernetes.view.execution.PORT_FORWARDINGS
import com.intellij.kubernetes.view.execution.PortForwarding
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.runWriteAction

internal class KubernetesStopPortForwardingAction : KubernetesModelBasedDumbAwareAction() {

  override fun update(apiModel: KubernetesApiModelInterface, event: AnActionEvent) {
    val forwardings = event.getData(PORT_FORWARDINGS)
    // A missing PORT_FORWARDINGS value or a missing process counts as disabled, so the action
    // never enables on null data.
    event.presentation.isEnabled = forwardings?.any { forwarding: PortForwarding ->
      KubernetesPortForwardingService.getInstance().getPortForwardingProcess(apiModel, forwarding)?.isActive() == true
    } ?: false
  }

  override fun actionPerformed(apiModel: KubernetesApiModelInterface, event: AnActionEvent) {
    val forwardings = event.getData(PORT_FORWARDINGS)!!
    runWriteAction {
      // Every selected forwarding is passed to stopPortForwarding, including ones that are not
      // active.
      forwardings.forEach { KubernetesPortForwardingService.getInstance().stopPortForwarding(apiModel, it, false) }
    }
  }
}
