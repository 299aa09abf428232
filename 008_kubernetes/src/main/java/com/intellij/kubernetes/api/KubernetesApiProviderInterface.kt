/*
 * Declares what callers can do with a project's cluster provider: find models, change the
 * configured contexts, refresh or initialise, and observe model events. Refreshing and
 * initialising are suspend functions that throw KubectlException when the kubeconfig state carries
 * an error. KubeconfigState is the serializable result of reading: either a contexts configuration
 * or an error message, which take turns deciding what lookups return.
 */
package com.intellij.kubernetes.api

import com.intellij.kubernetes.config.KubernetesProjectSettings
import com.intellij.kubernetes.splitApi.ApiModelsChangedEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.CheckedDisposable
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.Serializable
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.VisibleForTesting

@ApiStatus.Internal
interface KubernetesApiProviderInterface: CheckedDisposable {
  val existingContexts: Set<Context>
  val project: Project
  val errorMessage: String?
  val isValid get() = errorMessage == null
  
  /**
   * Acquires the "configured" KubernetesApiModel for the given [givenContext].
   * Returns null if [givenContext] is not configured.
   */
  @ApiStatus.Internal
  fun findModel(givenContext: Context? = null): KubernetesApiModelInterface?

  suspend fun findModelForEditor(): KubernetesApiModelInterface?
  
  fun addContexts(contexts: Collection<Context>): Deferred<Set<KubernetesApiModelInterface>> 
  
  /**
   * Completes with the models that were actually removed.
   */
  fun removeContexts(contexts: Collection<Context>): Deferred<Set<KubernetesApiModelInterface>> 
  
  fun refreshConfigurationAsync()
    
  /**
   * Throws when the newly read state carries an error message; the state is published regardless.
   */
  @Throws(KubectlException::class)
  suspend fun refreshConfiguration(): KubeconfigState?

  @Deprecated("Use initIfNecessary() instead, and set timeout manually if needed", ReplaceWith("initIfNecessary()"))
  @Throws(KubectlException::class)
  suspend fun awaitStateConfiguredWithTimeout()

  @Deprecated("Use initIfNecessary() instead", ReplaceWith("initIfNecessary()"))
  @Throws(KubectlException::class)
  suspend fun awaitStateConfigured()

  fun getContextForSettings(settings: KubernetesProjectSettings): Context?
  
  fun setContextToSettings(settings: KubernetesProjectSettings, givenContext: Context?)
  
  /**
   * suspends execution until all the contexts are initialized,
   * i.e. [KubeconfigState] is ready  
   */
  @Throws(KubectlException::class)
  suspend fun initIfNecessary(): KubeconfigState

  suspend fun getKubeConfigFilesUrls(): List<String>

  fun getApiModels(): Collection<KubernetesApiModelInterface>

  fun getConfiguredContexts(): Set<Context>
  
  fun getContextChanged(): SharedFlow<ApiModelsChangedEvent>
  fun getApiModelAdded(): Flow<KubernetesApiModelInterface>
  fun getApiModelRemoved(): Flow<KubernetesApiModelInterface>
  fun setConfiguredContexts(contexts: Set<Context>)
  
  @ApiStatus.Internal
  val kubeconfigFilesState: KubeconfigState
  val initialized: Boolean
  /**
   * Holds current state of [KubernetesApiProvider]
   */
  val refreshing: KubernetesApiProvider.RefreshingFlowState
  val isRefreshingFlow: StateFlow<Boolean>
  
  @Serializable
  @ApiStatus.Internal
  class KubeconfigState(
    @VisibleForTesting
    val configuration: ContextsConfiguration?,
    val errorMessage: String? = null
  ) {
    companion object {
      /**
       * Sentinel recognised by identity; its message makes it report no contexts and isValid
       * false.
       */
      val NOT_INITIALISED = KubeconfigState(null, "NOT_INITIALISED")
    }

    // An error state yields no contexts. A state without an error must carry a configuration,
    // which is returned sorted.
    fun getAvailableContexts(): Set<Context> {
      return if (errorMessage != null) emptySet() else configuration!!.contexts.values.toSortedSet()
    }

    @VisibleForTesting
    fun findContextByName(contextName: String?, configFileUrl: String?): Context? {
      val options = configuration?.contexts
      val foundKey = options?.keys?.firstOrNull { key ->
        key.name == contextName && (configFileUrl == null || key.configFileUrl == configFileUrl)
      }
      foundKey?.let { key ->
        return options[key]
      }
      if (errorMessage == null && contextName != null) return configuration!!.contexts.getOrDefault(ContextKey(contextName, null), null)
      return null
    }
  }
}
