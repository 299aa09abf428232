/*
 * Client side of the model contract: each call packs its arguments into an array in declared
 * order. It then passes the method name, that array and the caller's continuation to the shared
 * invocation handler.
 */
package com.intellij.kubernetes.splitApi

import com.intellij.kubernetes.api.Context
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.util.WatchStatusChangedEvent
import com.intellij.platform.project.ProjectId
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST")
public class RemoteKubernetesApiModelClientStub(
  public val invocationHandler: (String, Array<Any?>, Continuation<Any?>) -> Any?,
) : RemoteKubernetesApiModel {
  public override suspend fun getClusterStatus(projectId: ProjectId, context: Context): Flow<KubernetesApiModel.ClusterStatus> {
    val args = arrayOf<Any?>(projectId, context)
    // If the handler returns COROUTINE_SUSPENDED, the caller suspends until the continuation is
    // resumed; any other return value is used as the result at once.
    return suspendCoroutineUninterceptedOrReturn {
      invocationHandler("getClusterStatus", args, it as Continuation<Any?>)
    }
  }

  public override suspend fun getWatchingUpdatesFlow(projectId: ProjectId, context: Context): Flow<WatchStatusChangedEvent> {
    val args = arrayOf<Any?>(projectId, context)
    return suspendCoroutineUninterceptedOrReturn {
      invocationHandler("getWatchingUpdatesFlow", args, it as Continuation<Any?>)
    }
  }
}
