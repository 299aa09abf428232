/*
 * Opens the settings dialog at the Kubernetes view configurable for the event's project.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.view.ui.settings.KubernetesViewConfigurableInterface
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.DumbAwareAction

internal class KubernetesShowSettingsAction : DumbAwareAction() {

  /**
   * Update only reads the project, so it can run on a background thread.
   */
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = e.project != null
  }

  /**
   * The project is non-null here only because update disables the action when there is no project.
   */
  override fun actionPerformed(e: AnActionEvent) =
    ShowSettingsUtil.getInstance().showSettingsDialog(e.project!!, KubernetesViewConfigurableInterface::class.java)

}
