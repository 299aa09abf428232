/*
 * Deletes the selected Kubernetes resources through the DeleteProvider in the event's data
 * context. In the services popup the action is hidden. Elsewhere it is visible when the provider
 * can delete the current selection, and enabled only when the API model is also ready.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.ide.DeleteProvider
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.getReady
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys

internal class KubernetesDeleteResourceAction : KubernetesModelBasedDumbAwareAction() {

  override fun update(apiModel: KubernetesApiModelInterface, event: AnActionEvent) {
    val visible =
      if (event.place == "ServicesPopup")
        false
      else
        getDeleteElementProvider(event)?.canDeleteElement(event.dataContext) == true
    event.presentation.isVisible = visible
    event.presentation.isEnabled = visible && apiModel.getReady()
  }

  override fun actionPerformed(apiModel: KubernetesApiModelInterface, event: AnActionEvent) {
    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(apiModel.project, "remove-resources")
    val provider: DeleteProvider = getDeleteElementProvider(event)!!
    provider.deleteElement(event.dataContext)
  }
}

/**
 * Returns null when the context has no delete provider, which makes update hide the action.
 */
private fun getDeleteElementProvider(event: AnActionEvent): DeleteProvider? = event.getData(PlatformDataKeys.DELETE_ELEMENT_PROVIDER)
