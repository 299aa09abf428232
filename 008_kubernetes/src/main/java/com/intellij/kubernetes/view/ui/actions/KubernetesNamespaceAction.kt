/*
 * A toggle menu item for a single namespace. Its text is the namespace, and it is checked when the
 * API model's request namespace equals it. Choosing it schedules the model to switch to that
 * namespace.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.actionSystem.AnActionEvent

class KubernetesNamespaceAction(val namespace: String) : KubernetesModelBasedDumbAwareToggleAction() {

  override fun update(e: AnActionEvent) {
    super.update(e)
    val presentation = e.presentation
    // Leave the text unchanged when the base update has hidden the item.
    if (presentation.isVisible.not()) return
    presentation.text = namespace
    presentation.setDescription(KubernetesBundle.messagePointer("action.Kubernetes.Namespace.description", namespace))
  }

  override fun isSelected(e: AnActionEvent): Boolean {
    // The !! throws when the event carries no API model, so the base class must keep the item away
    // from such events.
    val apiModel = getApiModel(e)!!
    return apiModel.getNamespaceForRequest() == namespace
  }

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    val apiModel = getApiModel(e)!!
    apiModel.scheduleSetNamespace(namespace)
  }
}
