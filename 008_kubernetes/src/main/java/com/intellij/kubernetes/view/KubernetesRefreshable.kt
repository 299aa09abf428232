package com.intellij.kubernetes.view

import io.kubernetes.client.common.KubernetesObject

/** Something shown for a value that is replaced by a newer one. */
interface KubernetesRefreshable<T> {
  /**
   * Called with the newer value; what is shown follows it from then on.
   */
  fun refresh(resource: T)
}

/**
 * Narrowed to Kubernetes objects, which carry metadata.
 */
interface KubernetesResourceRefreshable<T : KubernetesObject> : KubernetesRefreshable<T>
