/*
 * Opens the namespace chooser. On click it waits, under a progress icon, for the model's request
 * for known namespaces. It then rebuilds the group's children from the model's known namespaces
 * and shows the group. The fromCluster flag records whether that request completed. When it fails,
 * the group is still shown with the namespaces already known.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.view.notification.KubernetesNotificationManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.progress.ProcessCanceledException

class KubernetesNamespacesAction : KubernetesModelBasedDumbAwareAction() {

  private val actionGroup = NamespacesGroup()

  override fun update(apiModel: KubernetesApiModelInterface, event: AnActionEvent) {
    actionGroup.update(event)
  }
  override fun actionPerformed(apiModel: KubernetesApiModelInterface, event: AnActionEvent) {
    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(apiModel.project, "namespaces")
    val project = apiModel.project
    val fromCluster =
      try {
        computeWithProgressIcon(event) {
          apiModel.asyncKnownNamespaces().await()
        }
        true
      }
      catch (e: ProcessCanceledException) {
        false
      }
      catch (e: Exception) {
        KubernetesNotificationManager.getInstance(project).reportRequestError(e)
        false
      }
    actionGroup.updateChildren(apiModel.knownNamespaces, fromCluster)
    actionGroup.actionPerformed(event)
  }
}
