/*
 * Collects container objects for the pods that getPodsForCronJob picks from the cluster's pod list
 * for the V1CronJob held by the base loader.
 */
package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.logs.getPodsForCronJob
import com.intellij.kubernetes.view.ui.actions.CachedValueServiceObjectContainersLoader

import io.kubernetes.client.openapi.models.V1CronJob

internal class CronJobObjectContainersLoader(
    apiModel: KubernetesApiModelInterface,
    resource: V1CronJob
) : CachedValueServiceObjectContainersLoader<V1CronJob>(apiModel, resource)
{
    override suspend fun getContainers(): List<KubernetesContainerObject> {
        // Each picked pod expands into its containers under the current context, and flatMap
        // merges them, so no matching pods gives an empty list.
        return apiModel.getResource(KubernetesEntity.Pod)
            .value
            .getPodsForCronJob(resource)
            .flatMap { getPodContainers(apiModel.currentContextObject, it) }
    }
}
