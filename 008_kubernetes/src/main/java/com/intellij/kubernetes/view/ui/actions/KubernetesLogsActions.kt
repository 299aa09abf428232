/*
 * Adds two kinds of actions to the cluster views: one opens a log stream for a selected pod or
 * deployment, and the others add contexts that the kubeconfig has but the project does not show.
 * The log action checks the selected item's type in update and again in actionPerformed. It
 * creates the console panel on the calling thread and only then launches the streaming on the
 * model's coroutine scope, so each process the stream hands back is attached to a panel that
 * already exists. Errors in the launched coroutine go to the project's notification exception
 * handler.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.Context
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.nodes.workloads.KubernetesDeploymentServiceViewDescriptor
import com.intellij.kubernetes.view.nodes.workloads.KubernetesPodServiceViewContributorDescriptor
import com.intellij.kubernetes.view.notification.KubernetesNotificationManager
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.project.DumbAwareAction
import kotlinx.coroutines.launch

/**
 * Streams the log of the selected pod (its first container) or deployment into a console of the
 * node's content, until the process ends.
 */
class KubernetesOpenLogsTabForResourceAction : KubernetesModelBasedDumbAwareAction() {
  /**
   * Narrows whatever enablement is already set: any selection that is not a pod or deployment node
   * disables the action.
   */
  override fun update(apiModel: KubernetesApiModelInterface, event: AnActionEvent) {
    val item = event.getData(PlatformDataKeys.SELECTED_ITEM)
    event.presentation.isEnabled = event.presentation.isEnabled &&
                                   (item is KubernetesPodServiceViewContributorDescriptor || item is KubernetesDeploymentServiceViewDescriptor)
  }

  override fun actionPerformed(apiModel: KubernetesApiModelInterface, event: AnActionEvent) {
    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(apiModel.project, "open-logs")
    val handler = KubernetesNotificationManager.getInstance(apiModel.project).exceptionHandler
    // A selection of any other type matches no branch, and nothing happens.
    when (val item = event.getData(PlatformDataKeys.SELECTED_ITEM)) {
      is KubernetesPodServiceViewContributorDescriptor -> {
        // Only the first container's service is used; a pod with no container services returns
        // before any panel is made.
        val container = item.getServices(apiModel.project).firstOrNull()?.resource ?: return
        val panel = item.content.createConsolePanel(container)
        // The process given to the callback is attached to the panel created just above, on the
        // model's scope.
        apiModel.coroutineScope.launch(handler) { apiModel.streamPodLog(item.resource, container) { panel.attachProcess(it) } }
      }
      is KubernetesDeploymentServiceViewDescriptor -> {
        val panel = item.content.createConsolePanel()
        apiModel.coroutineScope.launch(handler) { apiModel.streamDeploymentLog(item.resource) { panel.attachProcess(it) } }
      }
    }
  }
}

/** One action for each context of the kubeconfig that the project does not show yet: it adds that context. */
class KubernetesAddContextsActionGroup : ActionGroup() {
  override fun getChildren(e: AnActionEvent?): Array<AnAction> {
    // With no event or no project the group is empty.
    val provider = e?.project?.let { KubernetesApiProvider.getInstance(it) } ?: return EMPTY_ARRAY
    val shown = provider.getConfiguredContexts()
    // A context counts as shown when it is among the configured ones, compared by equality; each
    // remaining context gets its own action.
    return provider.existingContexts.filter { it !in shown }.map { AddContextAction(it) }.toTypedArray()
  }

  private class AddContextAction(private val context: Context) : DumbAwareAction() {
    override fun update(e: AnActionEvent) {
      e.presentation.text = KubernetesBundle.message("action.Kubernetes.AddContexts.context", context.name)
    }

    override fun actionPerformed(e: AnActionEvent) {
      val project = e.project ?: return
      // Adds only this one context, wrapped in a list.
      KubernetesApiProvider.getInstance(project).addContexts(listOf(context))
    }
  }
}
