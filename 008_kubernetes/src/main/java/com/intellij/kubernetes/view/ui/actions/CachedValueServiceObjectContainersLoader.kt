/*
 * Abstract base for container loaders that holds the API model and the Kubernetes resource whose
 * containers are loaded.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import io.kubernetes.client.common.KubernetesObject

internal abstract class CachedValueServiceObjectContainersLoader<Resource : KubernetesObject>(
  val apiModel: KubernetesApiModelInterface,
  val resource: Resource) : ServiceObjectContainersLoader {
}
