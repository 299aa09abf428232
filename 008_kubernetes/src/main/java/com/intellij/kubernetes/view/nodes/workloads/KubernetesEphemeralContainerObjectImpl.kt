/*
 * Presents one ephemeral container of a pod as a KubernetesContainerObject. Identity data
 * (metadata, apiVersion) comes from the parent pod, the name and image come from a trimmed copy of
 * the spec entry, and the runtime flags come from the container's status. The factory pairs the
 * spec entry and the status entry by container name. It returns an object only when both are
 * found.
 */
package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.kubernetes.api.Context
import io.kubernetes.client.openapi.models.V1Container
import io.kubernetes.client.openapi.models.V1ContainerStatus
import io.kubernetes.client.openapi.models.V1EphemeralContainer
import io.kubernetes.client.openapi.models.V1ObjectMeta
import io.kubernetes.client.openapi.models.V1Pod

internal class KubernetesEphemeralContainerObjectImpl(
  private val container: V1EphemeralContainer,
  override val containerStatus: V1ContainerStatus,
  override val parentPod: V1Pod,
  override val context: Context
) : KubernetesContainerObject() {

  override fun getMetadata(): V1ObjectMeta? {
    return parentPod.metadata
  }

  override fun getApiVersion(): String? {
    return parentPod.apiVersion
  }

  override fun getKind(): String? {
    // This is a fixed label, not the pod's kind, so ephemeral containers can be told apart from
    // the pod they belong to.
    return "V1EphemeralContainer"
  }

  override val name: String get() {
    return container.name
  }

  override val image: String? get() {
    return container.image
  }

  override val isReady: Boolean get() {
    // A status with no ready value counts as not ready; started below follows the same rule.
    return containerStatus.ready ?: false
  }

  override val started: Boolean get() {
    return containerStatus.started ?: false
  }

  override val isRunning: Boolean get() {
    // A container counts as running whenever its state has a running block, even if it is not
    // ready.
    return containerStatus.state?.running != null
  }

  override val containerId: String? get() {
    return containerStatus.containerID
  }

  override val restartCount: Int get() {
    // A missing restart count is reported as 0.
    return containerStatus.restartCount ?: 0
  }

  /**
   * Ephemeral containers have no V1Container spec here, so this is always null.
   */
  override val containerSpec: V1Container? = null

  companion object {
    fun createEphemeralContainerObject(context: Context, pod: V1Pod, containerName: String): KubernetesContainerObject? {
      val matchingEphemeralContainer = pod.spec?.ephemeralContainers
        ?.find { it.name == containerName }
        ?.let {
          // The copy keeps only name and image, which are the only spec fields this class reads.
          V1EphemeralContainer().apply {
            name = it.name
            image = it.image
          }
        }
      val matchingEphemeralContainerStatus = pod.status?.ephemeralContainerStatuses
        ?.find { it.name == containerName }
      // For example, if a container is already in the spec but its status is not reported yet, the
      // result is null and mapNotNull callers skip it.
      if (matchingEphemeralContainer == null || matchingEphemeralContainerStatus == null) {
        return null
      }
      return KubernetesEphemeralContainerObjectImpl(matchingEphemeralContainer, matchingEphemeralContainerStatus, pod, context)
    }
  }
}
