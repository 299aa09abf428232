/*
 * Builds the action groups for cluster tree nodes from actions that are registered by id with the
 * ActionManager. A shared pair, refresh and open logs, is combined with the children of the
 * Kubernetes.ClusterNodeActions group, with one variant for the toolbar and one for the popup.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup

fun createResourceCommonActions(): ActionGroup =
  DefaultActionGroup().apply {
    // Each cast throws if its id is not registered or has the wrong type, so these ids must exist
    // in the action registry.
    val refresh = ActionManager.getInstance().getAction("Kubernetes.RefreshModel") as AnAction
    val openLogs = ActionManager.getInstance().getAction("Kubernetes.Open.Logs.Tab.For.Resource.Action") as AnAction
    addAll(refresh, openLogs)
  }

fun createClusterNodeActionsForToolbar(): ActionGroup =
  DefaultActionGroup().apply {
    // The common pair goes in as one nested group, not as separate children.
    addAction(createResourceCommonActions())
    val commonNodeActions = ActionManager.getInstance().getAction("Kubernetes.ClusterNodeActions") as DefaultActionGroup
    addAll(commonNodeActions.childActionsOrStubs.toList())
  }

fun createClusterCommonActionsForPopup(): ActionGroup {
  val commonNodeActions = ActionManager.getInstance().getAction("Kubernetes.ClusterNodeActions") as DefaultActionGroup
  val popupActions = DefaultActionGroup()
  popupActions.addAction(createResourceCommonActions())
  // Unlike the toolbar version, the popup puts a separator between the common pair and the node
  // actions.
  popupActions.addSeparator()
  popupActions.addAll(commonNodeActions.childActionsOrStubs.toList())
  return popupActions
}
