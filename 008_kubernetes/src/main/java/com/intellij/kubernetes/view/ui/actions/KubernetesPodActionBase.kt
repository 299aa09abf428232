/*
 * Helpers for pod actions. One returns the registered Kubernetes.PodActions group. The others read
 * the selected item from the event's data context as a pod descriptor or a container descriptor,
 * and return null when the selection is of another type or absent.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerServiceViewDescriptor
import com.intellij.kubernetes.view.nodes.workloads.KubernetesPodServiceViewContributorDescriptor
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys

fun createPodActions() =
  ActionManager.getInstance().getAction("Kubernetes.PodActions") as ActionGroup

val AnActionEvent.selectedPodDescriptor: KubernetesPodServiceViewContributorDescriptor?
  get() =
    dataContext.getData(PlatformDataKeys.SELECTED_ITEM).takeIf { it is KubernetesPodServiceViewContributorDescriptor } as KubernetesPodServiceViewContributorDescriptor?

fun getSelectedContainerDescriptor(event: AnActionEvent): KubernetesContainerServiceViewDescriptor? =
  event.dataContext.getData(PlatformDataKeys.SELECTED_ITEM).takeIf { it is KubernetesContainerServiceViewDescriptor } as KubernetesContainerServiceViewDescriptor?
