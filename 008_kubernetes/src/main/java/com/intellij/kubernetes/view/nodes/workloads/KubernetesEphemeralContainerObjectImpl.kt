package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.kubernetes.api.Context
import io.kubernetes.client.openapi.models.V1Container
import io.kubernetes.client.openapi.models.V1ContainerStatus
import io.kubernetes.client.openapi.models.V1EphemeralContainer
import io.kubernetes.client.openapi.models.V1ObjectMeta
import io.kubernetes.client.openapi.models.V1Pod

internal class KubernetesEphemeralContainerObjectImpl(
  private val container: V1EphemeralContainer,
  private val containerStatus: V1ContainerStatus,
  private val parentPod: V1Pod,
  override val context: Context
) : KubernetesContainerObject() {

  override fun getMetadata(): V1ObjectMeta? {
    return parentPod.metadata
  }

  override fun getApiVersion(): String? {
    return parentPod.apiVersion
  }

  override fun getKind(): String? {
    // A fixed kind string is used because the object has no kind of its own; metadata and
    // apiVersion come from the parent pod.
    return "V1EphemeralContainer"
  }

  override fun getName(): String {
    return container.name
  }

  override fun getImage(): String? {
    return container.image
  }

  override fun getParentPod(): V1Pod = parentPod

  override fun isReady(): Boolean {
    // A missing readiness flag counts as not ready, and a missing restart count as zero.
    return containerStatus.ready ?: false
  }

  override fun getStarted(): Boolean {
    return containerStatus.started ?: false
  }

  override fun isRunning(): Boolean {
    return containerStatus.state?.running != null
  }

  override fun getContainerId(): String? {
    return containerStatus.containerID
  }

  override fun getRestartCount(): Int {
    return containerStatus.restartCount ?: 0
  }

  /**
   * Ephemeral containers are a different model type from V1Container, so no container spec is
   * exposed.
   */
  override fun getContainerSpec(): V1Container? = null

  override fun getContainerStatus(): V1ContainerStatus = containerStatus

  companion object {
    fun createEphemeralContainerObject(context: Context, pod: V1Pod, containerName: String): KubernetesContainerObject? {
      val matchingEphemeralContainer = pod.spec?.ephemeralContainers
        ?.find { it.name == containerName }
        ?.let {
          // Only name and image are copied into a fresh object, so other spec fields of the
          // matching container are left out.
          V1EphemeralContainer().apply {
            name = it.name
            image = it.image
          }
        }
      val matchingEphemeralContainerStatus = pod.status?.ephemeralContainerStatuses
        ?.find { it.name == containerName }
      // Returns null unless the container exists in both spec and status, so every object made
      // here carries a real status.
      if (matchingEphemeralContainer == null || matchingEphemeralContainerStatus == null) {
        return null
      }
      return KubernetesEphemeralContainerObjectImpl(matchingEphemeralContainer, matchingEphemeralContainerStatus, pod, context)
    }
  }
}
