/*
 * Wraps one container's spec and its runtime status, both taken from a pod, as a container object.
 * Pod-level fields such as metadata and apiVersion come from the parent pod, and per-container
 * fields come from the spec or the status. The companion factory matches the spec and the status
 * by container name and returns null unless both are present. Status getters turn a null ready or
 * started flag into false and a null restart count into 0.
 */
package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.kubernetes.api.Context

import io.kubernetes.client.openapi.models.V1Container
import io.kubernetes.client.openapi.models.V1ContainerStatus
import io.kubernetes.client.openapi.models.V1ObjectMeta
import io.kubernetes.client.openapi.models.V1Pod

/**
 * Implementation for KubernetesContainerObject that wraps a V1Container and its status
 */
internal open class KubernetesContainerObjectImpl(
  private val container: V1Container,
  override val containerStatus: V1ContainerStatus,
  override val parentPod: V1Pod,
  override val context: Context
) : KubernetesContainerObject() {

  /**
   * Metadata is the parent pod's, so any creation timestamp read here is the pod's, not the
   * container's.
   */
  override fun getMetadata(): V1ObjectMeta? = parentPod.metadata

  override fun getApiVersion(): String? = parentPod.apiVersion

  /**
   * The kind is a fixed string, whatever the parent pod's kind is.
   */
  override fun getKind(): String? = "V1Container"

  override val name: String
    get() = container.name

  override val containerSpec: V1Container = container

  override val image: String?
    get() = container.image

  override val isReady: Boolean
    get() = containerStatus.ready ?: false

  override val started: Boolean
    get() = containerStatus.started ?: false

  override val containerId: String?
    get() = containerStatus.containerID

  override val restartCount: Int
    get() = containerStatus.restartCount ?: 0

  /**
   * This is true only when the state's running branch is set; a waiting, terminated or missing
   * state gives false.
   */
  override val isRunning: Boolean
    get() = containerStatus.state?.running != null

  companion object {
    /**
     * Looks up the spec in spec.containers and the status in status.containerStatuses by exact
     * name. For example, a container listed in the spec but not yet reported in the status list
     * yields null.
     */
    fun createContainerObject(context: Context, pod: V1Pod, containerName: String): KubernetesContainerObject? {
      val container = pod.spec?.containers?.find { it.name == containerName }
      val containerStatus = pod.status?.containerStatuses?.find { it.name == containerName }
      
      // Both parts are needed because the constructor takes a non-null status and spec.
      return if (container != null && containerStatus != null) {
        KubernetesContainerObjectImpl(
          container = container,
          containerStatus = containerStatus,
          parentPod = pod,
          context = context
        )
      } else {
        null
      }
    }
  }
}
