package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject

/**
 * Supplies a service object's containers; the nullable result lets implementations return no list.
 */
interface ServiceObjectContainersLoader {
  suspend fun getContainers(): List<KubernetesContainerObject>?
}
