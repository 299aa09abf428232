package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.nodes.KubernetesCachedValueBasedServiceViewContributorBase
import com.intellij.kubernetes.view.nodes.KubernetesNamespacedKeyValueResourceServiceViewContributor
import com.intellij.kubernetes.view.nodes.KubernetesServiceViewDescriptor
import com.intellij.kubernetes.view.nodes.crd.KubernetesCustomResourceDefinitionServiceViewContributor
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerServiceViewDescriptor
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup

import io.kubernetes.client.common.KubernetesObject

/**
 * Throws if "Kubernetes.ResourceActions" is not registered or is not a DefaultActionGroup, because
 * the cast also rejects null.
 */
internal fun createResourceActionsGroup() = ActionManager.getInstance().getAction("Kubernetes.ResourceActions") as DefaultActionGroup

/**
 * For cached-value contributors this is the current selection, so it is null when nothing is
 * selected. Any receiver type not listed gives null.
 */
val Any.resource: KubernetesObject?
  get() = when (this) {
    is KubernetesNamespacedKeyValueResourceServiceViewContributor -> resource
    is KubernetesCustomResourceDefinitionServiceViewContributor -> customResourceDefinition
    is KubernetesCachedValueBasedServiceViewContributorBase<*, *, *, *> -> content.selectedItem as KubernetesObject?
    is KubernetesServiceViewDescriptor -> resource
    is KubernetesContainerServiceViewDescriptor -> resource
    else -> null
  }

/**
 * Container descriptors yield a resource above but are never deletable here. Cached-value
 * contributors count as deletable only while an item is selected.
 */
val Any.isDeletableResource: Boolean
  get() = when (this) {
    is KubernetesNamespacedKeyValueResourceServiceViewContributor -> true
    is KubernetesCustomResourceDefinitionServiceViewContributor -> true
    is KubernetesCachedValueBasedServiceViewContributorBase<*, *, *, *> -> content.selectedItem != null
    is KubernetesServiceViewDescriptor -> true
    else -> false
  }

/**
 * Container descriptors get no mapper and return null.
 */
val Any.mapper: KubernetesResourceMapper<*, *>?
  get() = when (this) {
    is KubernetesNamespacedKeyValueResourceServiceViewContributor -> mapper
    is KubernetesCustomResourceDefinitionServiceViewContributor -> customResourceDefinitionMapper
    is KubernetesCachedValueBasedServiceViewContributorBase<*, *, *, *> -> mapper
    is KubernetesServiceViewDescriptor -> mapper
    else -> null
  }
