package com.intellij.kubernetes.telepresence

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.view.ui.actions.getApiModel
import com.intellij.kubernetes.view.ui.actions.getResource
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.project.DumbAwareAction

class TelepresenceCreateInterceptionAction : DumbAwareAction() {

  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  /**
   * Enabled only when an API model is present, the selected item resolves to a resource, and
   * Telepresence is enabled.
   */
  override fun update(e: AnActionEvent) {
    with(e) {
      presentation.isEnabledAndVisible = getApiModel()?.let { apiModel ->
        dataContext.getData(PlatformDataKeys.SELECTED_ITEM)?.getResource()?.let { resource ->
          TelepresenceModel.isEnabled()
        }
      } ?: false
    }
  }

  override fun actionPerformed(e: AnActionEvent) {
    // The non-null assertion relies on update() having required an API model.
    val apiModel = e.getApiModel()!!
    // Logged before the dialog opens, so cancelled dialogs are counted too.
    KubernetesUsageTriggerCollector.TELEPRESENCE_ACTION_TRIGGERED_EVENT.log(e.project, "telepresence-create-interception")
    val options = TelepresenceInterceptionDialog(apiModel, emptyList())
    if (!options.showAndGet()) {
      return
    }

    // The selection is read again after the modal dialog closes and must still resolve to a
    // resource.
    val selectedItem = e.dataContext.getData(PlatformDataKeys.SELECTED_ITEM)!!
    apiModel.telepresenceModel.launchInterceptionCreation(selectedItem.getResource()!!, options.storeAndGetSelectedOptions())
  }
}
