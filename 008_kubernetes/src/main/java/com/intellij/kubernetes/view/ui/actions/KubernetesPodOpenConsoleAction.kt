/*
 * Opens a console for one container of the selected pod. Its text and description come from the
 * bundle, and its icon is the debugger console icon. On click it logs a usage event and then asks
 * the pod service to attach a console panel, which the selected pod descriptor builds for this
 * container, to the event's pod. The nested Group supplies the icon and the factory for such
 * actions.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.execution.KubernetesPodService
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.openapi.actionSystem.AnActionEvent
import io.kubernetes.client.openapi.models.V1Pod
import java.util.function.Supplier
import javax.swing.Icon

class KubernetesPodOpenConsoleAction(container: KubernetesContainerObject, isPerformParentGroup: Boolean = true) :
  KubernetesPodContainerActionBase(container, isPerformParentGroup) {

  override fun getText(): Supplier<String> = KubernetesBundle.messagePointer("action.Kubernetes.PodOpenConsole.text")

  override fun getDescription() =
    KubernetesBundle.messagePointer("action.Kubernetes.PodOpenConsole.description", container.name)

  override fun getIcon(): Icon = AllIcons.Debugger.Console

  override fun actionPerformed(apiModel: KubernetesApiModelInterface, event: AnActionEvent) {
    // Both the project and a selected pod descriptor must be present; each !! throws otherwise.
    val project = event.project!!
    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(project, "pod-open-console")
    val podDescriptor = event.selectedPodDescriptor!!

    // The cast to V1Pod matches the resource type that the base class is built with.
    KubernetesPodService.getInstance(project).attachPodConsole(apiModel, event.getResource() as V1Pod,
                                          podDescriptor.content.createConsolePanel(container))
  }

  class Group : KubernetesContainerBasedSmartGroup() {
    override fun getIcon(): Icon = AllIcons.Debugger.Console

    override fun createAction(container: KubernetesContainerObject, isPerformParentGroup: Boolean) =
      KubernetesPodOpenConsoleAction(container, isPerformParentGroup)
  }
}
