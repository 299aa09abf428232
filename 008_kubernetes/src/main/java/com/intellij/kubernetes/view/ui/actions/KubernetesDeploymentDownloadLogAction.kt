/*
 * Action that schedules log downloads for a deployment. update puts the deployment's name into the
 * action description. actionPerformed logs a usage event, then hands the API model, the deployment
 * and its mapper to the project's log service.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.execution.KubernetesLogsService
import com.intellij.openapi.actionSystem.AnActionEvent
import io.kubernetes.client.openapi.models.V1Deployment

class KubernetesDeploymentDownloadLogAction : KubernetesDeploymentActionBase() {

  override fun update(apiModel: KubernetesApiModelInterface, event: AnActionEvent) {
    // The event must carry a deployment with metadata: a missing resource or metadata throws, and
    // so does a resource of another type.
    val resource = event.getResource()!! as V1Deployment
    event.presentation.setDescription(KubernetesBundle.messagePointer(
      "action.Kubernetes.DeploymentDownloadLog.named.description",
      resource.metadata!!.name
    ))
  }

  override fun actionPerformed(apiModel: KubernetesApiModelInterface, event: AnActionEvent) {
    val project = event.project!!
    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(project, "deployment-download")
    val downloadService = KubernetesLogsService.getInstance(project)
    downloadService.scheduleDownloading(apiModel, event.getResource()!! as V1Deployment, event.getMapper()!!)
  }
}
