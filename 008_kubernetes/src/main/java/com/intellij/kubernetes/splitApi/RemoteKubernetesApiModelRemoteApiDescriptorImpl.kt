/*
 * Describes the model contract for the RPC layer. getSignature maps a method name to its parameter
 * serializers and result kind, call dispatches a name and argument array to a given
 * implementation, and clientStub wraps a proxy function in the client stub. Names are matched as
 * strings and arguments by index, so method names, positions and types must agree with the
 * interface and the stub. An unknown name makes getSignature and call throw IllegalStateException
 * through error.
 */
package com.intellij.kubernetes.splitApi

import com.intellij.kubernetes.api.Context
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.util.WatchStatusChangedEvent
import com.intellij.platform.project.ProjectId
import fleet.rpc.ParameterDescriptor
import fleet.rpc.RemoteApiDescriptor
import fleet.rpc.RemoteKind
import fleet.rpc.RpcSignature
import kotlin.coroutines.Continuation
import kotlinx.serialization.serializer

public object RemoteKubernetesApiModelRemoteApiDescriptorImpl : RemoteApiDescriptor<RemoteKubernetesApiModel> {
  @Suppress("UNCHECKED_CAST")
  public override fun getSignature(methodName: String): RpcSignature = when (methodName) {
    "getClusterStatus" -> {
      // Order matters: projectId then context, the same positions the stub fills and call reads.
      val parameterDescriptors = arrayOf(
        ParameterDescriptor(
          name = "projectId",
          kind=RemoteKind.Data(
            serializer = serializer<ProjectId>(),
          ),
        ),
        ParameterDescriptor(
          name = "context",
          kind=RemoteKind.Data(
            serializer = serializer<Context>(),
          ),
        ),
      )
      // Both methods return a Flow whose elements are encoded with the given serializer, with
      // useAgentFlow set to false.
      val result = RemoteKind.Flow(
        elementType = RemoteKind.Data(
          serializer = serializer<KubernetesApiModel.ClusterStatus>(),
        ),
        useAgentFlow = false,
      )
      RpcSignature(
        name = "getClusterStatus",
        parameterDescriptors = parameterDescriptors,
        result = result,
      )
    }
    "getWatchingUpdatesFlow" -> {
      val parameterDescriptors = arrayOf(
        ParameterDescriptor(
          name = "projectId",
          kind=RemoteKind.Data(
            serializer = serializer<ProjectId>(),
          ),
        ),
        ParameterDescriptor(
          name = "context",
          kind=RemoteKind.Data(
            serializer = serializer<Context>(),
          ),
        ),
      )
      val result = RemoteKind.Flow(
        elementType = RemoteKind.Data(
          serializer = serializer<WatchStatusChangedEvent>(),
        ),
        useAgentFlow = false,
      )
      RpcSignature(
        name = "getWatchingUpdatesFlow",
        parameterDescriptors = parameterDescriptors,
        result = result,
      )
    }
    
    else -> error("${getApiFqn()} does not have method ${methodName}")
  }

  /**
   * Casts args by position, so a short array throws an index error and a wrongly typed element
   * throws ClassCastException before the implementation runs.
   */
  public override suspend fun call(
    impl: RemoteKubernetesApiModel,
    methodName: String,
    args: Array<Any?>,
  ): Any? = when (methodName) {
    "getClusterStatus" -> impl.getClusterStatus(args[0] as ProjectId, args[1] as Context)
    "getWatchingUpdatesFlow" -> impl.getWatchingUpdatesFlow(args[0] as ProjectId, args[1] as Context)
    else -> error("${getApiFqn()} does not have method ${methodName}")
  }

  public override fun clientStub(proxy: (methodName: String, args: Array<Any?>, continuation: Continuation<Any>) -> Any?): RemoteKubernetesApiModel = RemoteKubernetesApiModelClientStub(proxy)

  /**
   * Used in the error message for an unknown method name.
   */
  public fun getApiFqn(): String = "com.intellij.kubernetes.splitApi.RemoteKubernetesApiModel"
}
