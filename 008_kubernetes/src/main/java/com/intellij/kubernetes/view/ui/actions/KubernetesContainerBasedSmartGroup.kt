/*
 * Popup group with one child action per container of a service object; subclasses supply the icon
 * and the per-container action. It is enabled only when connected and a container loader exists.
 * getChildren loads containers in the model's coroutine scope, blocking cancellably, and rebuilds
 * actions only when the list differs from the previous call.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.progress.runBlockingCancellable
import kotlinx.coroutines.async
import javax.swing.Icon

abstract class KubernetesContainerBasedSmartGroup : KubernetesSmartPopupActionGroup() {

  private var actions: List<AnAction> = listOf()
  /**
   * Previous container list, compared with the new one so an unchanged list reuses the built
   * actions.
   */
  private var cachedContainers: List<KubernetesContainerObject> = listOf()

  abstract fun getIcon(): Icon

  override fun update(event: AnActionEvent) {
    super.update(event)
    event.presentation.icon = getIcon()
    event.presentation.isEnabled = event.apiModel?.isConnected ?: false && getServiceContainers(event) != null
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun getChildren(e: AnActionEvent?): Array<AnAction> {
    e ?: return EMPTY_ARRAY
    val apiModel = e.apiModel ?: return EMPTY_ARRAY
    // Containers are loaded within the model's coroutine scope
    val containers = runBlockingCancellable {
      apiModel.coroutineScope.async {
        getServiceContainers(e)?.getContainers()
      }.await()
    } ?: return EMPTY_ARRAY
    if (containers != cachedContainers) {
      actions = createActions(containers)
    }
    cachedContainers = containers
    return actions.toTypedArray()
  }

  protected abstract fun createAction(container: KubernetesContainerObject, isPerformParentGroup: Boolean): KubernetesPodContainerActionBase

  private fun createActions(containers: List<KubernetesContainerObject>): List<AnAction> {
    // With two or more containers each action is told it sits in a parent group; a single
    // container gets false.
    val isPerformParentGroup = containers.size > 1
    // Sorted by name for stable order, e.g. containers b, a give actions for a then b.
    return containers.sortedBy { it.name }.map { createAction(it, isPerformParentGroup) }.toList()
  }
}
