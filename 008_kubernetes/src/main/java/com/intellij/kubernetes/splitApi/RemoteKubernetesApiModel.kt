/*
 * Declares an RPC contract whose two suspend calls each take a project id and a Kubernetes Context
 * and return a Flow, either of cluster status values or of watch status events.
 */
package com.intellij.kubernetes.splitApi

import com.intellij.kubernetes.api.Context
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.util.WatchStatusChangedEvent
import com.intellij.platform.project.ProjectId
import com.intellij.platform.rpc.RemoteApiProviderService
import fleet.rpc.RemoteApi
import fleet.rpc.Rpc
import fleet.rpc.remoteApiDescriptor
import kotlinx.coroutines.flow.Flow

@Rpc
interface RemoteKubernetesApiModel: RemoteApi<Unit> {

  suspend fun getClusterStatus(projectId: ProjectId, context: Context): Flow<KubernetesApiModel.ClusterStatus>
  suspend fun getWatchingUpdatesFlow(projectId: ProjectId, context: Context): Flow<WatchStatusChangedEvent>

  companion object {
    // Suspends until the RPC provider service resolves an implementation for this interface's
    // descriptor.
    suspend fun getInstanceAsync(): RemoteKubernetesApiModel {
      return RemoteApiProviderService.resolve(remoteApiDescriptor<RemoteKubernetesApiModel>())
    }
  }
}
