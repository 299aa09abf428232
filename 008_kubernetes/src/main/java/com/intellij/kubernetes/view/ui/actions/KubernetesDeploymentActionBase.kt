/*
 * Shared pieces for deployment actions: the action group registered as
 * Kubernetes.DeploymentActions, a lookup of the selected deployment descriptor from an event's
 * data context, and a base class that fixes the resource type to V1Deployment.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.view.nodes.workloads.KubernetesDeploymentServiceViewDescriptor
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import io.kubernetes.client.openapi.models.V1Deployment

fun createDeploymentActions(): ActionGroup = ActionManager.getInstance().getAction("Kubernetes.DeploymentActions") as ActionGroup

/**
 * Null when nothing is selected or the selected item is not a deployment descriptor.
 */
internal val AnActionEvent.selectedDeploymentDescriptor: KubernetesDeploymentServiceViewDescriptor?
  get() = dataContext.getData(PlatformDataKeys.SELECTED_ITEM) as? KubernetesDeploymentServiceViewDescriptor

/** An action on the selected deployment. */
abstract class KubernetesDeploymentActionBase : KubernetesResourceActionBase<V1Deployment>(V1Deployment::class)
