/*
 * Opens a console for one selected Kubernetes container. update enables the action only when the
 * event's API model reports a connection and the event yields service containers. actionPerformed
 * fetches those containers under a modal progress, then passes a console panel for the single
 * container to the project's pod service, which attaches it to the container's parent pod.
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

internal class KubernetesContainerOpenConsoleAction : KubernetesModelBasedDumbAwareAction() {

  override fun update(apiModel: KubernetesApiModelInterface, event: AnActionEvent) {
    event.presentation.isEnabled = getApiModel(event)?.isConnected == true && getServiceContainers(event) != null
  }

  override fun actionPerformed(apiModel: KubernetesApiModelInterface, event: AnActionEvent) {
    val project: Project = event.project!!
    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(project, "pod-open-console")

    // The container lookup runs inside a blocking modal progress with a title. A null result from
    // getContainers becomes an empty list, which the size check below rejects.
    val containers = runWithModalProgressBlocking(apiModel.project, KubernetesBundle.message("k8s.logs.progress.title.processing.selected.resource")) {
      getServiceContainers(event)!!.getContainers().orEmpty()
    }
    // Exactly one container is required. With zero, or with two or more, the count is logged as a
    // warning, the action disables itself and it returns without attaching anything.
    if (containers.size != 1) {
      logger<KubernetesContainerOpenConsoleAction>().warn("Unexpected number of containers: ${containers.size}")
      event.presentation.isEnabled = false
      return
    }

    val container = containers.single()
    val containerDescriptor = getSelectedContainerDescriptor(event)!!
    val service = KubernetesPodService.getInstance(project)
    // The panel comes from the selected descriptor's content for this container.
    service.attachPodConsole(apiModel, container.parentPod, containerDescriptor.content.createConsolePanel(container))
  }
}
