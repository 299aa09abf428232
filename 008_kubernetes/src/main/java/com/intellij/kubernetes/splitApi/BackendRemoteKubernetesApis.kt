/*
 * Backs the two remote interfaces the frontend calls, serving each request from the
 * KubernetesApiProvider of the project that the ProjectId resolves to. Most calls return provider
 * flows, mapped into contexts or small state objects. `contextChangesFlow` is the shared source
 * for the added and removed streams. KubernetesRemoteApiProvider registers factories for both
 * implementations.
 */
package com.intellij.kubernetes.splitApi

import com.intellij.kubernetes.api.Context
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.api.KubernetesApiProviderInterface
import com.intellij.kubernetes.util.WatchStatusChangedEvent
import com.intellij.platform.project.ProjectId
import com.intellij.platform.project.findProject
import com.intellij.platform.rpc.backend.RemoteApiProvider
import fleet.rpc.remoteApiDescriptor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

/**
 * The cast throws ClassCastException when the project's provider is some other implementation.
 */
private fun ProjectId.provider(): KubernetesApiProvider = KubernetesApiProvider.getInstance(findProject()) as KubernetesApiProvider

/** The backend's provider as the frontend asks for it. */
class BackendRemoteKubernetesApiProvider : RemoteKubernetesApiProvider {
  override suspend fun getProviderState(projectId: ProjectId): Flow<KubernetesClientContextState> {
    val provider = projectId.provider()
    // Each kubeconfig state emission is used only as a trigger. It is mapped to the provider's
    // current context name and its configured contexts, sorted.
    return provider.kubeconfigStateFlow.map { KubernetesClientContextState(provider.currentContextName, provider.getConfiguredContexts().sorted()) }
  }

  /**
   * Keeps only ADDED changes, which includes the replay of the models that already exist.
   */
  override suspend fun getApiModelsAdded(projectId: ProjectId): Flow<Context> =
    contextChangesFlow(projectId).filter { it.type == ApiModelEventType.ADDED }.map { it.context }

  /**
   * Keeps only REMOVED changes, taken from the same change stream.
   */
  override suspend fun getApiModelsRemoved(projectId: ProjectId): Flow<Context> =
    contextChangesFlow(projectId).filter { it.type == ApiModelEventType.REMOVED }.map { it.context }

  override suspend fun getIsRefreshing(projectId: ProjectId): Flow<Boolean> = projectId.provider().isRefreshingFlow

  override suspend fun kubeConfigFilesUrls(projectId: ProjectId): List<String> = projectId.provider().getKubeConfigFilesUrls()

  /** The models there are, as added, then each change. */
  override suspend fun contextChangesFlow(projectId: ProjectId): Flow<ContextsChangedEvent> = flow {
    val provider = projectId.provider()
    // Waits for the provider to initialise before listing, so the replay reflects a read
    // kubeconfig.
    provider.initIfNecessary()
    // Replays each existing model as ADDED and then forwards each later change with its type and
    // context.
    provider.getApiModels().forEach { emit(ContextsChangedEvent(ApiModelEventType.ADDED, it.currentContextObject)) }
    provider.getContextChanged().collect { emit(ContextsChangedEvent(it.type, it.context)) }
  }

  override suspend fun configStateFlow(projectId: ProjectId): Flow<KubernetesApiProviderInterface.KubeconfigState> = projectId.provider().kubeconfigStateFlow
}

/** The backend's models as the frontend asks for them. */
class BackendRemoteKubernetesApiModel : RemoteKubernetesApiModel {
  /**
   * A context with no model gives an empty flow rather than an error.
   */
  override suspend fun getClusterStatus(projectId: ProjectId, context: Context): Flow<KubernetesApiModel.ClusterStatus> =
    projectId.provider().findModel(context)?.clusterStatus ?: emptyFlow()

  /**
   * Uses the same lookup as above and likewise falls back to an empty flow.
   */
  override suspend fun getWatchingUpdatesFlow(projectId: ProjectId, context: Context): Flow<WatchStatusChangedEvent> =
    projectId.provider().findModel(context)?.getWatchingUpdatesFlow() ?: emptyFlow()
}

/** Registers the backend's implementations of the two remote interfaces. */
class KubernetesRemoteApiProvider : RemoteApiProvider {
  /**
   * Each descriptor is bound to a factory that builds a fresh stateless implementation.
   */
  override fun RemoteApiProvider.Sink.remoteApis() {
    remoteApi(remoteApiDescriptor<RemoteKubernetesApiProvider>()) { BackendRemoteKubernetesApiProvider() }
    remoteApi(remoteApiDescriptor<RemoteKubernetesApiModel>()) { BackendRemoteKubernetesApiModel() }
  }
}
