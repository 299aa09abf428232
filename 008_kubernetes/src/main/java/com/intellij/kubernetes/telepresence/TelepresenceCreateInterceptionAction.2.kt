package com.intellij.kubernetes.telepresence

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.notification.KubernetesNotificationManager
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.util.concurrency.annotations.RequiresEdt

import io.kubernetes.client.common.KubernetesObject

@RequiresEdt
fun showCreateInterceptionDialog(apiModel: KubernetesApiModelInterface) {
  // Loading is a suspend call, so it runs under a modal progress dialog and this EDT function
  // waits for the full list.
  val serviceList = apiModel.project.runWithModalProgressBlocking(KubernetesBundle.message("progress.title.loading.content")) {
    getServicesForInterceptionList(apiModel)
  }
  // With nothing to intercept, only a warning is shown and no dialog opens.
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
  return buildList {
    addAll(apiModel.getResource(KubernetesEntity.Deployment).getValue())
    addAll(apiModel.getResource(KubernetesEntity.ReplicaSet).getValue())
    addAll(apiModel.getResource(KubernetesEntity.StatefulSet).getValue())
  }.sortedBy { it.metadata.name }
}

/**
 * Takes the text after the first colon, e.g. "svc:8080" gives "8080". A destination with no colon
 * comes back whole, and a null one gives null.
 */
fun TelepresenceObject.getPortsAsString() = destination?.substringAfter(":")
