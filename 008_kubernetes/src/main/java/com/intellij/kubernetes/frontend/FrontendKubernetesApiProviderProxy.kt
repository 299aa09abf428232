/*
 * Supplies the frontend Kubernetes API provider, enabled only in the JetBrains client and only
 * when the frontend services implementation check also passes.
 */
package com.intellij.kubernetes.frontend

import com.intellij.kubernetes.api.KubernetesApiProviderInterface
import com.intellij.kubernetes.splitApi.KubernetesApiProviderProxy
import com.intellij.kubernetes.splitApi.shouldEnableFrontendKubernetesServicesImplementation
import com.intellij.openapi.project.Project
import com.intellij.util.PlatformUtils

class FrontendKubernetesApiProviderProxy : KubernetesApiProviderProxy {
  override fun isEnabled() = PlatformUtils.isJetBrainsClient() && shouldEnableFrontendKubernetesServicesImplementation()
  /**
   * Fetches the project's provider instance asynchronously, so callers must run inside a
   * coroutine.
   */
  override suspend fun getProvider(project: Project): KubernetesApiProviderInterface = FrontendKubernetesApiProvider.getInstanceAsync(project)
}
