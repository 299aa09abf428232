package com.intellij.kubernetes.telepresence

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import io.kubernetes.client.common.KubernetesObject

/** The telepresence interceptions of one cluster model. */
class TelepresenceModel(private val apiModel: KubernetesApiModelInterface) : TelepresenceModelInterface {
  override val availability: TelepresenceAvailability get() = TelepresenceAvailability.UNKNOWN

  override fun launchInterceptionCreation(resource: KubernetesObject, options: TelepresenceInterceptOptions) {
    throw UnsupportedOperationException("Interceptions of ${apiModel.currentContext} are not in the build yet")
  }

  companion object {
    fun isEnabled(): Boolean = false
  }
}
