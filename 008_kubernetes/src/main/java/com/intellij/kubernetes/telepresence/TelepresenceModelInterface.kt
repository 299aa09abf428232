package com.intellij.kubernetes.telepresence

import io.kubernetes.client.common.KubernetesObject

/** Whether the telepresence program can be run for a cluster. */
enum class TelepresenceAvailability { UNKNOWN, AVAILABLE, NOT_INSTALLED }

/** The interceptions of a cluster's workloads made with telepresence. */
interface TelepresenceModelInterface {
  val availability: TelepresenceAvailability
  /**
   * Starts the creation without waiting for it.
   */
  fun launchInterceptionCreation(resource: KubernetesObject, options: TelepresenceInterceptOptions)
}

/** The ports to intercept, and the other options given to `telepresence intercept`. */
data class TelepresenceInterceptOptions(val ports: List<String>, val options: List<String>)
