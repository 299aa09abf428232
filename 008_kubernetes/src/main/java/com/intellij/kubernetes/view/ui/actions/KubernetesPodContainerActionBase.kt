package com.intellij.kubernetes.view.ui.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataKey

/**
 * The key id reuses a class-style name, so every provider and reader must use this same constant.
 */
val KUBERNETES_SERVICE_CONTAINERS_LOADER: DataKey<ServiceObjectContainersLoader> =
  DataKey.create("com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject")

val AnActionEvent.serviceContainers: ServiceObjectContainersLoader?
  get() = dataContext.getData(KUBERNETES_SERVICE_CONTAINERS_LOADER)
