/*
 * Toggle action whose checked state mirrors the model's all-namespaces flag; setting it logs a
 * usage event and schedules the all-namespaces label as the namespace.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.openapi.actionSystem.AnActionEvent

internal class KubernetesAllNamespacesAction : KubernetesModelBasedDumbAwareToggleAction() {

  override fun isSelected(e: AnActionEvent): Boolean {
    // Requires the event to carry an API model; the non-null assertion throws otherwise.
    return e.apiModel!!.isAllNamespaces
  }

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(e.project!!, "all-namespaces")
    e.apiModel!!.scheduleSetNamespace("Kubernetes.All.Namespaces.Label")
  }

}
