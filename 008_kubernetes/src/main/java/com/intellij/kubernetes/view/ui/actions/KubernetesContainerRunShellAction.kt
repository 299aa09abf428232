/*
 * Runs a shell in one selected Kubernetes container. update enables the action only when the
 * event's API model is connected and the event yields service containers. actionPerformed loads
 * those containers under a modal progress, then builds a shell panel for the single container and
 * has the project's pod service run it against the container's parent pod.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.execution.KubernetesPodService
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.progress.runWithModalProgressBlocking

internal class KubernetesContainerRunShellAction : KubernetesModelBasedDumbAwareAction() {

  override fun update(apiModel: KubernetesApiModelInterface, event: AnActionEvent) {
    event.presentation.isEnabled = getApiModel(event)?.isConnected == true && getServiceContainers(event) != null
  }

  override fun actionPerformed(apiModel: KubernetesApiModelInterface, event: AnActionEvent) {
    val project: Project = event.project!!
    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(project, "pod-run-shell-console")

    // The lookup blocks behind a titled modal progress dialog. A null container list becomes
    // empty, so the size check below rejects it.
    val containers = runWithModalProgressBlocking(apiModel.project, KubernetesBundle.message("k8s.logs.progress.title.processing.selected.resource")) {
      getServiceContainers(event)!!.getContainers().orEmpty()
    }
    // Any count other than one is logged and disables the action, and no shell is started; for
    // example, a pod that resolves to two containers ends here.
    if (containers.size != 1) {
      logger<KubernetesContainerOpenConsoleAction>().warn("Unexpected number of containers: ${containers.size}")
      event.presentation.isEnabled = false
      return
    }

    val container = containers.single()
    val containerDescriptor = getSelectedContainerDescriptor(event)!!
    val service = KubernetesPodService.getInstance(project)
    // The shell panel is created by the selected descriptor's content for the chosen container.
    service.runPodShell(apiModel, container.parentPod, containerDescriptor.content.createShellPanel(container))
  }
}
