/*
 * Defines a per-container action that opens a shell in a pod container. It logs a usage event,
 * takes the selected pod descriptor and resource from the event, and passes the descriptor's shell
 * panel for this container to the project's pod service. The nested Group uses the shared
 * container-based group base to create one such action per container.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.execution.KubernetesPodService
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import java.util.function.Supplier
import javax.swing.Icon
import com.intellij.openapi.actionSystem.AnActionEvent

class KubernetesPodRunShellAction constructor(
  container: KubernetesContainerObject,
  isPerformParentGroup: Boolean = true
) : KubernetesPodContainerActionBase(container, isPerformParentGroup) {

  override fun getText(): Supplier<String> = KubernetesBundle.messagePointer("action.Kubernetes.PodRunShell.text")
  override fun getDescription(): Supplier<String> = KubernetesBundle.messagePointer("action.Kubernetes.PodRunShell.description", container.name)
  override fun getIcon(): Icon = AllIcons.Actions.ChangeView

  override fun actionPerformed(apiModel: KubernetesApiModelInterface, event: AnActionEvent) {
    // The project and the selected pod descriptor are both asserted non-null, so the action throws
    // if it is invoked without a project or without a pod selection.
    val project = event.project!!
    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(project, "pod-run-shell-console")
    val podDescriptor = event.selectedPodDescriptor!!
    KubernetesPodService.getInstance(project).runPodShell(apiModel, event.getResource()!!, podDescriptor.content.createShellPanel(container))
  }

  class Group : KubernetesContainerBasedSmartGroup() {
    override fun getIcon(): Icon = AllIcons.Actions.ChangeView
    override fun createAction(container: KubernetesContainerObject, isPerformParentGroup: Boolean) = KubernetesPodRunShellAction(container, isPerformParentGroup)
  }
}
