/*
 * Ends one telepresence interception from the view. The action is shown only when the model has a
 * TelepresenceModel and the data context holds a selected interception; performing it logs a usage
 * event and hands the interception to the model.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.view.ui.actions.apiModel
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

/** Leaves the interception of the node or of the list's selected row; the interceptions are then listed again. */
class TelepresenceLeaveInterceptionAction : DumbAwareAction() {

  /**
   * update reads only the model and the data context, so it is run on a background thread.
   */
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabledAndVisible = e.apiModel?.telepresenceModel is TelepresenceModel && e.getData(TELEPRESENCE_INTERCEPTION_KEY) != null
  }

  override fun actionPerformed(e: AnActionEvent) {
    // The checks of update are made again here because the data may have changed since update ran.
    // The usage event is logged only when both the model and the interception are present.
    val telepresenceModel = e.apiModel?.telepresenceModel as? TelepresenceModel ?: return
    val interception = e.getData(TELEPRESENCE_INTERCEPTION_KEY) ?: return
    KubernetesUsageTriggerCollector.TELEPRESENCE_ACTION_TRIGGERED_EVENT.log(e.project, "telepresence-leave-interception")
    telepresenceModel.leaveInterception(interception)
  }
}
