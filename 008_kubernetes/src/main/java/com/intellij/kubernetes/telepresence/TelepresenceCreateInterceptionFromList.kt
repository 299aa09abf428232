/*
 * Opens the dialog for creating a Telepresence interception from the Kubernetes API model attached
 * to the action event; update decides visibility, and actionPerformed logs a usage event before
 * showing the dialog.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.view.ui.actions.apiModel
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

class TelepresenceCreateInterceptionFromList : DumbAwareAction() {

  override fun update(e: AnActionEvent) {
    val telepresenceModel = e.apiModel?.telepresenceModel
    // A null telepresence model, an UNKNOWN availability or the feature being disabled hides the
    // action.
    e.presentation.isEnabledAndVisible = telepresenceModel != null
                                         && telepresenceModel.availability != TelepresenceAvailability.UNKNOWN
                                         && TelepresenceModel.isEnabled()
  }

  /**
   * BGT makes the platform call update on a background thread.
   */
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun actionPerformed(e: AnActionEvent) {
    // Without an API model the action does nothing and logs nothing.
    val apiModel = e.apiModel ?: return

    KubernetesUsageTriggerCollector.TELEPRESENCE_ACTION_TRIGGERED_EVENT.log(apiModel.project,
                                                                            "telepresence-create-interception-from-list")
    showCreateInterceptionDialog(apiModel)
  }
}
