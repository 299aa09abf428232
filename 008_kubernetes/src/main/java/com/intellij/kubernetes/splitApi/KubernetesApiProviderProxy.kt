/*
 * Defines an extension point for proxies that can supply a Kubernetes API provider for a project;
 * getInstanceAsync takes the first enabled proxy and asks it for the provider.
 */
package com.intellij.kubernetes.splitApi

import com.intellij.kubernetes.api.KubernetesApiProviderInterface
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import kotlin.jvm.JvmStatic
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
interface KubernetesApiProviderProxy {
  fun isEnabled(): Boolean
  suspend fun getProvider(project: Project): KubernetesApiProviderInterface?

  companion object {
    @JvmStatic
    suspend fun getInstanceAsync(project: Project): KubernetesApiProviderInterface {
      // If no proxy is found or the chosen one returns null, error throws an IllegalStateException
      // instead of returning null.
      return EP_NAME.findFirstSafe { provider ->
        provider.isEnabled()
      }?.getProvider(project) ?: error("No KubernetesApiProviderInterface implementation found")
    }

    protected val EP_NAME : ExtensionPointName<KubernetesApiProviderProxy> = ExtensionPointName.create("com.intellij.kubernetes.apiProviderProxy")
  }
}
