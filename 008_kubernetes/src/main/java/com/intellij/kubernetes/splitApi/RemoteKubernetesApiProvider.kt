/*
 * Declares the provider RPC contract: every call takes only a project id. All calls but
 * kubeConfigFilesUrls return a Flow, whose elements are provider state, added or removed contexts,
 * refresh status, context change events or kubeconfig state.
 */
package com.intellij.kubernetes.splitApi

import com.intellij.kubernetes.api.Context
import com.intellij.kubernetes.api.KubernetesApiProviderInterface
import com.intellij.platform.project.ProjectId
import com.intellij.platform.rpc.RemoteApiProviderService
import fleet.rpc.RemoteApi
import fleet.rpc.Rpc
import fleet.rpc.remoteApiDescriptor
import kotlinx.coroutines.flow.Flow

@Rpc
interface RemoteKubernetesApiProvider : RemoteApi<Unit> {

  suspend fun getProviderState(projectId: ProjectId): Flow<KubernetesClientContextState>
  suspend fun getApiModelsAdded(projectId: ProjectId): Flow<Context>
  suspend fun getApiModelsRemoved(projectId: ProjectId): Flow<Context>
  suspend fun getIsRefreshing(projectId: ProjectId): Flow<Boolean>
  /**
   * The only call returning a plain value, a list of strings delivered once rather than as a
   * stream.
   */
  suspend fun kubeConfigFilesUrls(projectId: ProjectId): List<String>
  suspend fun contextChangesFlow(projectId: ProjectId): Flow<ContextsChangedEvent>
  suspend fun configStateFlow(projectId: ProjectId): Flow<KubernetesApiProviderInterface.KubeconfigState>

  companion object {
    suspend fun getInstanceAsync(): RemoteKubernetesApiProvider {
      return RemoteApiProviderService.resolve(remoteApiDescriptor<RemoteKubernetesApiProvider>())
    }
  }

}
