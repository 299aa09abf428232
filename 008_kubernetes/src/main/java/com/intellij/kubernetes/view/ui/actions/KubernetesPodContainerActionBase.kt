/*
 * A data key lets an event's data context carry a loader of a service object's containers. Below
 * it is the base for actions that act on one container of a V1Pod resource. Subclasses supply the
 * text, description and icon, and update applies them on each refresh.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataKey
import io.kubernetes.client.openapi.models.V1Pod
import java.util.function.Supplier
import javax.swing.Icon

val KUBERNETES_SERVICE_CONTAINERS_LOADER: DataKey<ServiceObjectContainersLoader> =
  DataKey.create("com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject")

fun getServiceContainers(event: AnActionEvent): ServiceObjectContainersLoader? =
  event.dataContext.getData(KUBERNETES_SERVICE_CONTAINERS_LOADER)

/**
 * An action on one container of the selected pod. In a group of several containers its text is the
 * container's name; alone, its own text.
 */
abstract class KubernetesPodContainerActionBase(val container: KubernetesContainerObject, private val isPerformParentGroup: Boolean) :
  KubernetesResourceActionBase<V1Pod>(V1Pod::class) {

  abstract fun getText(): Supplier<String>
  abstract fun getDescription(): Supplier<String>
  abstract fun getIcon(): Icon

  override fun update(apiModel: KubernetesApiModelInterface, event: AnActionEvent) {
    event.presentation.setText(if (isPerformParentGroup) Supplier { container.name } else getText())
    event.presentation.setDescription(getDescription())
    event.presentation.icon = getIcon()
    // Enablement depends only on the model's connection state; nothing about the container itself
    // is checked here.
    event.presentation.isEnabled = apiModel.isConnected
  }

  // The container name becomes the string form of the action.
  override fun toString(): String = container.name
}
