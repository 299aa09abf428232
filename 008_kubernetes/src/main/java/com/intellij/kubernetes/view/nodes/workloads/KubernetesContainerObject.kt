/*
 * Models one container of a pod in a cluster context, exposing its spec, status and run-state
 * flags. Identity rests on four keys: container name, parent pod name, parent pod uid, and the
 * context name joined with kubeConfigUrl. equals delegates to compareTo, and hashCode mixes the
 * same keys, so objects that compare equal also hash alike.
 */
package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.kubernetes.api.Context
import com.intellij.kubernetes.logs.ILogSource

import io.kubernetes.client.common.KubernetesObject
import io.kubernetes.client.openapi.models.V1Container
import io.kubernetes.client.openapi.models.V1ContainerStatus
import io.kubernetes.client.openapi.models.V1Pod

import kotlin.comparisons.compareValuesBy

sealed class KubernetesContainerObject : KubernetesObject, Comparable<KubernetesObject>, ILogSource
{
    abstract val context: Context
    abstract val name: String
    abstract val image: String?
    abstract val isReady: Boolean
    abstract val started: Boolean
    abstract val isRunning: Boolean
    abstract val containerId: String?
    abstract val restartCount: Int
    abstract val parentPod: V1Pod
    abstract val containerSpec: V1Container?
    abstract val containerStatus: V1ContainerStatus?

    override fun equals(other: Any?): Boolean {
        // Null or any object that is not a KubernetesObject is never equal.
        val otherKubernetesObject = other as? KubernetesObject ?: return false
        return compareTo(otherKubernetesObject) == 0
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + (parentPod.metadata?.uid?.hashCode() ?: 0)
        result = 31 * result + (parentPod.metadata?.name?.hashCode() ?: 0)
        result = 31 * result + (context.name + context.kubeConfigUrl).hashCode()
        return result
    }

    override fun compareTo(other: KubernetesObject): Int {
        if (this === other) return 0
        // A KubernetesObject that is not a container always yields -1, so this container sorts
        // before it.
        val otherContainer = other as? KubernetesContainerObject ?: return -1
        // Keys are compared in order, with null values sorting first. For example, two containers
        // named "app" in pods "web-1" and "web-2" tie on name and are then ordered by pod name.
        return compareValuesBy(
            this,
            otherContainer,
            KubernetesContainerObject::name,
            { container -> container.parentPod.metadata?.name },
            { container -> container.parentPod.metadata?.uid },
            { container -> (container.context.name + container.context.kubeConfigUrl) },
        )
    }
}
