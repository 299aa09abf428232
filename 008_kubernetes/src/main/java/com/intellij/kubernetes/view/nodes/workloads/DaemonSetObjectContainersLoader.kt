/*
 * Collects container objects for the pods that getPodsForDaemonSet picks from the cluster's pod
 * list for the V1DaemonSet held by the base loader.
 */
package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.logs.getPodsForDaemonSet
import com.intellij.kubernetes.view.ui.actions.CachedValueServiceObjectContainersLoader

import io.kubernetes.client.openapi.models.V1DaemonSet

internal class DaemonSetObjectContainersLoader(
    apiModel: KubernetesApiModelInterface,
    resource: V1DaemonSet
) : CachedValueServiceObjectContainersLoader<V1DaemonSet>(apiModel, resource)
{
    override suspend fun getContainers(): List<KubernetesContainerObject> {
        // Each picked pod expands into its containers under the current context, and flatMap
        // merges them, so no matching pods gives an empty list.
        return apiModel.getResource(KubernetesEntity.Pod)
            .value
            .getPodsForDaemonSet(resource)
            .flatMap { getPodContainers(apiModel.currentContextObject, it) }
    }
}
