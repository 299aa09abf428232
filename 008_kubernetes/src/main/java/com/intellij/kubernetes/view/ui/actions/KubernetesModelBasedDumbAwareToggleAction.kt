/*
 * Toggle counterpart of the model-based action. It is shown and enabled together only when a model
 * resolves and getReady holds; unlike its sibling, it does not check provider refreshing.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.getReady
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.project.DumbAware

abstract class KubernetesModelBasedDumbAwareToggleAction : ToggleAction(), DumbAware {

  protected open fun getApiModel(e: AnActionEvent): KubernetesApiModelInterface? =
    e.apiModel

  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    val apiModel = getApiModel(e)
    with (e.presentation) {
      isEnabledAndVisible = apiModel != null && apiModel.getReady()
      // Returning early skips ToggleAction's own update for a hidden action.
      if (!isVisible) return
      super.update(e)
    }
  }
}
