/*
 * Base for actions that need a Kubernetes API model. The model is resolved per event, by default
 * from the data context. update sets visibility when a model exists and enablement when its
 * provider is not refreshing and the model is ready. Subclasses then get a model-aware update
 * hook. actionPerformed hands the resolved model to the subclass, or logs an error and returns if
 * none resolves.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.api.getReady
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.util.ArrayUtil

abstract class KubernetesModelBasedDumbAwareAction : DumbAwareAction() {

  protected open fun getApiModel(e: AnActionEvent): KubernetesApiModelInterface? =
    e.apiModel

  /**
   * Final, so every subclass's update runs on the background thread.
   */
  final override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    val presentation = e.presentation
    presentation.isVisible = isVisible(e)
    // A hidden action skips the enablement check and the subclass hook.
    if (!presentation.isVisible) return
    presentation.isEnabled = isEnabled(e)
    // Runs after the base flags are set, so a subclass may override them.
    getApiModel(e)?.let { update(it, e) }
  }

  protected open fun isVisible(event: AnActionEvent): Boolean {
    return getApiModel(event) != null
  }

  protected open fun isEnabled(event: AnActionEvent): Boolean {
    val apiModel = getApiModel(event) ?: return false
    return apiModel.apiProvider.refreshing != KubernetesApiProvider.InProgress && apiModel.getReady()
  }

  protected abstract fun update(apiModel: KubernetesApiModelInterface, event: AnActionEvent)

  override fun actionPerformed(e: AnActionEvent) {
    val apiModel = getApiModel(e)
    // The error message recomputes isVisible and isEnabled inside runCatching, so a failure in
    // those checks is shown in the message instead of being thrown.
    if (apiModel == null) {
      Logger
        .getInstance(KubernetesModelBasedDumbAwareAction::class.java)
        .error("cant get apiModel for ${javaClass} event = ${e}, ".plus(
               " selected = ${(e.dataContext.getData(PlatformCoreDataKeys.SELECTED_ITEMS) ?: ArrayUtil.EMPTY_OBJECT_ARRAY).joinToString()}").plus(
               ", isVisible = ${e.presentation.isVisible}:${runCatching { isVisible(e) }}").plus(
               ", isEnabled = ${e.presentation.isEnabled}:${runCatching { isEnabled(e) }}")
          )
      return
    }
    actionPerformed(apiModel, e)
  }

  protected abstract fun actionPerformed(apiModel: KubernetesApiModelInterface, event: AnActionEvent)
}
