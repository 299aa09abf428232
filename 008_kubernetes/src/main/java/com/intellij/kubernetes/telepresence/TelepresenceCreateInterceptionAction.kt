/*
 * Starts a Telepresence interception in one of two ways: from a resource selected in the
 * Kubernetes view, or from a list of deployments, replica sets and stateful sets. Either way,
 * TelepresenceInterceptionDialog gathers the options, and the API model's telepresence model
 * launches the interception with the chosen workload.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.view.ui.actions.apiModel
import com.intellij.kubernetes.view.ui.actions.getResource
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.notification.KubernetesNotificationManager
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.util.concurrency.annotations.RequiresEdt
import io.kubernetes.client.common.KubernetesObject

class TelepresenceCreateInterceptionAction : DumbAwareAction() {

  /**
   * update runs on a background thread, so it only reads the data context and the model's state.
   */
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    with(e) {
      // The action is shown only when an API model exists, the selected item maps to a resource
      // and Telepresence is enabled; any null along the way yields false.
      presentation.isEnabledAndVisible = apiModel?.let { apiModel ->
        dataContext.getData(PlatformDataKeys.SELECTED_ITEM)?.let { getResource(it) }?.let { resource ->
          TelepresenceModel.isEnabled()
        }
      } ?: false
    }
  }

  override fun actionPerformed(e: AnActionEvent) {
    // This is non-null because update enables the action only when a model is present.
    val apiModel = e.apiModel!!
    KubernetesUsageTriggerCollector.TELEPRESENCE_ACTION_TRIGGERED_EVENT.log(e.project, "telepresence-create-interception")
    // The target is the selected resource, so the dialog gets no services to choose from.
    val options = TelepresenceInterceptionDialog(apiModel, emptyList())
    if (!options.showAndGet()) {
      return
    }

    val selectedItem = e.dataContext.getData(PlatformDataKeys.SELECTED_ITEM)!!
    apiModel.telepresenceModel.launchInterceptionCreation(getResource(selectedItem)!!, options.storeAndGetSelectedOptions())
  }
}

@RequiresEdt
fun showCreateInterceptionDialog(apiModel: KubernetesApiModelInterface) {
  // Loading runs under a modal progress, which blocks this EDT call until the list is ready.
  val serviceList = runWithModalProgressBlocking(apiModel.project, KubernetesBundle.message("progress.title.loading.content")) {
    getServicesForInterceptionList(apiModel)
  }
  // With nothing to intercept, a warning is shown instead of the dialog.
  if (serviceList.isEmpty()) {
    KubernetesNotificationManager.getInstance(apiModel.project).reportWarning(
      KubernetesBundle.message("TelepresenceInterceptionDialog.notification.content.no.services.to.intercept"))
    return
  }

  val dialog = TelepresenceInterceptionDialog(apiModel, serviceList)
  if (dialog.showAndGet()) {
    apiModel.telepresenceModel.launchInterceptionCreation(dialog.services!!.item, dialog.storeAndGetSelectedOptions())
  }
}

suspend fun getServicesForInterceptionList(apiModel: KubernetesApiModelInterface): List<KubernetesObject> {
  // Merges the three workload kinds and sorts them by name; for example, deployment "web" and
  // stateful set "db" give ["db", "web"].
  return buildList {
    addAll(apiModel.getResource(KubernetesEntity.Deployment).value)
    addAll(apiModel.getResource(KubernetesEntity.ReplicaSet).value)
    addAll(apiModel.getResource(KubernetesEntity.StatefulSet).value)
  }.sortedBy { it.metadata.name }
}

/**
 * Returns the text after the first colon, so "localhost:8080" gives "8080". Without a colon the
 * whole string is returned, and a null destination gives null.
 */
fun TelepresenceObject.getPortsAsString() = destination?.substringAfter(":")
