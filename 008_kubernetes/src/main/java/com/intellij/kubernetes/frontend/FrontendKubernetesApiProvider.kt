/*
 * Serves the frontend's view of the cluster provider from a mirror of the backend's state, which
 * is kept up to date inside this service's own coroutine scope. Reads such as models, contexts and
 * kubeconfig state come from the mirror. Adding and removing contexts, settings changes and
 * refreshes are forwarded to the backend provider and then show up in the mirror.
 * `initIfNecessary` suspends until the mirror has received a real kubeconfig state. Disposing the
 * service cancels the scope, which stops the mirroring.
 */
package com.intellij.kubernetes.frontend

import com.intellij.kubernetes.api.Context
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.api.KubernetesApiProviderInterface
import com.intellij.kubernetes.api.KubernetesApiProviderInterface.KubeconfigState
import com.intellij.kubernetes.api.KubectlException
import com.intellij.kubernetes.config.KubernetesProjectSettings
import com.intellij.kubernetes.splitApi.ApiModelsChangedEvent
import com.intellij.kubernetes.splitApi.FrontendKubernetesApiProviderStateHolder
import com.intellij.kubernetes.splitApi.RemoteKubernetesApiProvider
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.platform.project.projectId
import com.intellij.platform.util.coroutines.childScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The frontend's provider: a mirror of the backend's state, with a frontend model for each of its
 * contexts. What the remote interface does not carry (adding and removing contexts) goes to the
 * backend's provider, which is in the same process here.
 */
@Service(Service.Level.PROJECT)
class FrontendKubernetesApiProvider(override val project: Project, parentCoroutineScope: CoroutineScope) : KubernetesApiProviderInterface {
  /**
   * Child of the scope the platform passes in; `dispose` cancels it and `isDisposed` reads its
   * active flag.
   */
  private val coroutineScope = parentCoroutineScope.childScope("k8s.frontend.provider")
  /**
   * The mirror collects in this scope, so cancelling the scope also stops its updates.
   */
  private val state = FrontendKubernetesApiProviderStateHolder.createMirror(project, coroutineScope, this)
  /**
   * Looked up again on every access rather than stored.
   */
  private val backend: KubernetesApiProviderInterface get() = KubernetesApiProvider.getInstance(project)

  /**
   * Null until the mirror gets its first state; until then it is reported as NOT_INITIALISED.
   */
  override val kubeconfigFilesState: KubeconfigState get() = state.configState.value ?: KubeconfigState.NOT_INITIALISED
  override val existingContexts: Set<Context> get() = kubeconfigFilesState.getAvailableContexts()
  override val errorMessage: String? get() = kubeconfigFilesState.errorMessage
  /**
   * Compares by identity with the NOT_INITIALISED instance.
   */
  override val initialized: Boolean get() = kubeconfigFilesState !== KubeconfigState.NOT_INITIALISED
  override val refreshing: KubernetesApiProvider.RefreshingFlowState get() = state.refreshingFlow.value
  /**
   * Started eagerly with false as the initial value; it is true only while the mirrored refresh
   * state is InProgress.
   */
  override val isRefreshingFlow: StateFlow<Boolean> =
    state.refreshingFlow.map { it == KubernetesApiProvider.InProgress }.stateIn(coroutineScope, SharingStarted.Eagerly, false)

  /**
   * With no context given, returns the model whose current context matches the mirrored current
   * context, or null when no model matches.
   */
  override fun findModel(givenContext: Context?): KubernetesApiModelInterface? =
    if (givenContext != null) state.apiModels[givenContext]
    else state.apiModels.values.firstOrNull { it.currentContext == state.serviceState.value.currentContext }

  /**
   * Falls back to whichever model the mirror's map yields first.
   */
  override suspend fun findModelForEditor(): KubernetesApiModelInterface? = findModel(null) ?: state.apiModels.values.firstOrNull()

  /**
   * Waits for the backend to add the contexts and then reads their models from the mirror. A
   * context whose model has not reached the mirror yet is left out of the result.
   */
  override fun addContexts(contexts: Collection<Context>): Deferred<Set<KubernetesApiModelInterface>> = coroutineScope.async {
    backend.addContexts(contexts).await()
    contexts.mapNotNull { state.apiModels[it] }.toSet()
  }

  override fun removeContexts(contexts: Collection<Context>): Deferred<Set<KubernetesApiModelInterface>> = coroutineScope.async {
    // Collects the models before asking the backend to remove them, because once removal reaches
    // the mirror the lookups would find nothing.
    contexts.mapNotNull { state.apiModels[it] }.toSet().also { backend.removeContexts(contexts).await() }
  }

  override fun refreshConfigurationAsync() = backend.refreshConfigurationAsync()

  override suspend fun refreshConfiguration(): KubeconfigState? = backend.refreshConfiguration()

  @Deprecated("Use initIfNecessary() instead, and set timeout manually if needed", replaceWith = ReplaceWith("initIfNecessary()"))
  override suspend fun awaitStateConfiguredWithTimeout() {
    // Waits the same way as `initIfNecessary`, with no timeout.
    initIfNecessary()
  }

  @Deprecated("Use initIfNecessary() instead", replaceWith = ReplaceWith("initIfNecessary()"))
  override suspend fun awaitStateConfigured() {
    initIfNecessary()
  }

  /**
   * Resolved against the mirrored kubeconfig state, not by calling the backend.
   */
  override fun getContextForSettings(settings: KubernetesProjectSettings): Context? =
    kubeconfigFilesState.findContextByName(settings.contextName, settings.kubeConfigUrl)

  override fun setContextToSettings(settings: KubernetesProjectSettings, givenContext: Context?) = backend.setContextToSettings(settings, givenContext)

  /** Waits until the backend told its kubeconfig. */
  override suspend fun initIfNecessary(): KubeconfigState {
    // Suspends until the state is neither null nor NOT_INITIALISED; the `!!` only narrows the
    // type, since `first` returns only a value that passed the check.
    val current = state.configState.first { it != null && it !== KubeconfigState.NOT_INITIALISED }!!
    // A state carrying an error throws only after the wait has finished.
    if (current.errorMessage != null) throw KubectlException(current.errorMessage, null)
    return current
  }

  /**
   * Asks the backend over the remote interface, keyed by the project's id.
   */
  override suspend fun getKubeConfigFilesUrls(): List<String> = RemoteKubernetesApiProvider.getInstanceAsync().kubeConfigFilesUrls(project.projectId())

  /**
   * Sorted by each model's current context object, so the order does not depend on the map.
   */
  override fun getApiModels(): Collection<KubernetesApiModelInterface> = state.apiModels.values.sortedBy { it.currentContextObject }

  /**
   * Returns a copy of the keys, so later mirror changes do not alter the returned set.
   */
  override fun getConfiguredContexts(): Set<Context> = state.apiModels.keys.toSet()

  override fun getContextChanged(): SharedFlow<ApiModelsChangedEvent> = state.apiModelsChangesFlow
  override fun getApiModelAdded(): Flow<KubernetesApiModelInterface> = state.apiModelAdded
  override fun getApiModelRemoved(): Flow<KubernetesApiModelInterface> = state.apiModelRemoved

  override fun setConfiguredContexts(contexts: Set<Context>) = backend.setConfiguredContexts(contexts)

  override fun dispose() = coroutineScope.cancel()

  override fun isDisposed(): Boolean = !coroutineScope.isActive

  companion object {
    /**
     * Returns the service without waiting for the mirror to receive any state.
     */
    fun getInstance(project: Project): FrontendKubernetesApiProvider = project.service()

    /** The provider once the backend told its kubeconfig; an error of the files is its [errorMessage]. */
    suspend fun getInstanceAsync(project: Project): KubernetesApiProviderInterface =
      getInstance(project).also { try { it.initIfNecessary() } catch (_: KubectlException) { } }
  }
}
