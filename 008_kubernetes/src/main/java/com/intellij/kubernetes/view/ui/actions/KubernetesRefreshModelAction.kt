/*
 * Refreshes the Kubernetes model behind the item selected in the Services view. The action is
 * shown only when the data context holds both a selected item and a refresh callback. Performing
 * it logs a usage event, resets the project's Kubernetes notifications and then calls that
 * callback.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.nodes.KubernetesCachedValueBasedServiceViewContributorBase
import com.intellij.kubernetes.view.nodes.KubernetesVirtualNodeServiceViewContributorOfKubernetesCachedValueBasedServiceViewContributors
import com.intellij.kubernetes.view.notification.KubernetesNotificationManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.util.text.StringUtil

internal class KubernetesRefreshModelAction : KubernetesModelBasedDumbAwareAction() {

  override fun update(apiModel: KubernetesApiModelInterface, event: AnActionEvent) {
    val project = event.project!!
    val presentation = event.presentation
    val dataContext = event.dataContext
    // A selected item counts only when a refresh callback is also present in the context; without
    // either one, the action is hidden.
    val contributor = dataContext.getData(PlatformDataKeys.SELECTED_ITEM)?.takeIf { event.getRefreshResource() != null }
    if (contributor == null) {
      presentation.isVisible = false
      return
    }
    // A cached-value contributor is described by its entity's displayable kinds wrapped in code
    // markup. A virtual-node contributor is described by its view descriptor id with the first
    // letter lowercased. Any other item gets no custom description.
    val description = when (contributor) {
      is KubernetesCachedValueBasedServiceViewContributorBase<*, *, *> -> "<code>${contributor.mapper.entity.displayableKinds}</code>"
      is KubernetesVirtualNodeServiceViewContributorOfKubernetesCachedValueBasedServiceViewContributors -> StringUtil.decapitalize(contributor.getViewDescriptor(project).id!!)
      else -> null
    }
    // When there is no description, the presentation's default description and icon are left
    // unchanged.
    if (description != null) {
      presentation.setDescription(KubernetesBundle.messagePointer("action.Kubernetes.RefreshModel.custom.description", description))
      presentation.icon = AllIcons.Actions.Refresh
    }
  }

  override fun actionPerformed(apiModel: KubernetesApiModelInterface, event: AnActionEvent) {
    val project = event.project!!
    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(apiModel.project, "refresh-model")
    KubernetesNotificationManager.getInstance(project).reset()
    event.getRefreshResource()?.invoke()
  }
}
