/*
 * Collects container objects for the pods that getPodsForDeployment picks from the cluster's pod
 * list for the V1Deployment held by the base loader.
 */
package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.logs.getPodsForDeployment
import com.intellij.kubernetes.view.ui.actions.CachedValueServiceObjectContainersLoader

import io.kubernetes.client.openapi.models.V1Deployment

internal class DeploymentObjectContainersLoader(
    apiModel: KubernetesApiModelInterface,
    resource: V1Deployment
) : CachedValueServiceObjectContainersLoader<V1Deployment>(apiModel, resource)
{
    override suspend fun getContainers(): List<KubernetesContainerObject> {
        // Each picked pod expands into its containers under the current context, and flatMap
        // merges them, so no matching pods gives an empty list.
        return apiModel.getResource(KubernetesEntity.Pod)
            .value
            .getPodsForDeployment(resource)
            .flatMap { getPodContainers(apiModel.currentContextObject, it) }
    }
}
