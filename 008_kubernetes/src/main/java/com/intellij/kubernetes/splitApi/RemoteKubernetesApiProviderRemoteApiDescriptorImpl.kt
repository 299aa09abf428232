/*
 * Describes the provider contract for the RPC layer. For each method name, getSignature builds the
 * parameter list and result kind with kotlinx.serialization serializers. call routes a name and
 * argument array to a given implementation, and clientStub wraps a proxy function in the provider
 * client stub. Names are matched as strings and arguments by index, so they must agree with the
 * interface and the stub. Any unknown name makes both getSignature and call throw
 * IllegalStateException via error.
 */
package com.intellij.kubernetes.splitApi

import com.intellij.kubernetes.api.Context
import com.intellij.kubernetes.api.KubernetesApiProviderInterface
import com.intellij.platform.project.ProjectId
import fleet.rpc.ParameterDescriptor
import fleet.rpc.RemoteApiDescriptor
import fleet.rpc.RemoteKind
import fleet.rpc.RpcSignature
import kotlin.coroutines.Continuation
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.serializer

/**
 * Holds no state; each getSignature call builds fresh descriptor arrays and signatures rather than
 * caching them.
 */
public object RemoteKubernetesApiProviderRemoteApiDescriptorImpl : RemoteApiDescriptor<RemoteKubernetesApiProvider> {
  @Suppress("UNCHECKED_CAST")
  public override fun getSignature(methodName: String): RpcSignature = when (methodName) {
    "getProviderState" -> {
      // Each method has exactly one parameter, projectId, at index 0, matching the one-element
      // array the stub sends.
      val parameterDescriptors = arrayOf(
        ParameterDescriptor(
          name = "projectId",
          kind=RemoteKind.Data(
            serializer = serializer<ProjectId>(),
          ),
        ),
      )
      // Flow results stream elements encoded with the element serializer; useAgentFlow is false
      // for every flow in this descriptor.
      val result = RemoteKind.Flow(
        elementType = RemoteKind.Data(
          serializer = serializer<KubernetesClientContextState>(),
        ),
        useAgentFlow = false,
      )
      // The name given to the signature equals the when key, so the signature reports the same
      // name it was looked up by.
      RpcSignature(
        name = "getProviderState",
        parameterDescriptors = parameterDescriptors,
        result = result,
      )
    }
    "getApiModelsAdded" -> {
      val parameterDescriptors = arrayOf(
        ParameterDescriptor(
          name = "projectId",
          kind=RemoteKind.Data(
            serializer = serializer<ProjectId>(),
          ),
        ),
      )
      // getApiModelsAdded and getApiModelsRemoved share the Context element serializer; only the
      // method name tells the two streams apart.
      val result = RemoteKind.Flow(
        elementType = RemoteKind.Data(
          serializer = serializer<Context>(),
        ),
        useAgentFlow = false,
      )
      RpcSignature(
        name = "getApiModelsAdded",
        parameterDescriptors = parameterDescriptors,
        result = result,
      )
    }
    "getApiModelsRemoved" -> {
      val parameterDescriptors = arrayOf(
        ParameterDescriptor(
          name = "projectId",
          kind=RemoteKind.Data(
            serializer = serializer<ProjectId>(),
          ),
        ),
      )
      val result = RemoteKind.Flow(
        elementType = RemoteKind.Data(
          serializer = serializer<Context>(),
        ),
        useAgentFlow = false,
      )
      RpcSignature(
        name = "getApiModelsRemoved",
        parameterDescriptors = parameterDescriptors,
        result = result,
      )
    }
    "getIsRefreshing" -> {
      val parameterDescriptors = arrayOf(
        ParameterDescriptor(
          name = "projectId",
          kind=RemoteKind.Data(
            serializer = serializer<ProjectId>(),
          ),
        ),
      )
      // A primitive Boolean element uses the builtin Boolean.serializer() instead of the reified
      // serializer lookup.
      val result = RemoteKind.Flow(
        elementType = RemoteKind.Data(
          serializer = Boolean.serializer(),
        ),
        useAgentFlow = false,
      )
      RpcSignature(
        name = "getIsRefreshing",
        parameterDescriptors = parameterDescriptors,
        result = result,
      )
    }
    "kubeConfigFilesUrls" -> {
      val parameterDescriptors = arrayOf(
        ParameterDescriptor(
          name = "projectId",
          kind=RemoteKind.Data(
            serializer = serializer<ProjectId>(),
          ),
        ),
      )
      // The one non-stream result is a single Data value: a list of strings encoded with
      // ListSerializer over String.serializer().
      val result = RemoteKind.Data(
        serializer = ListSerializer(String.serializer()),
      )
      RpcSignature(
        name = "kubeConfigFilesUrls",
        parameterDescriptors = parameterDescriptors,
        result = result,
      )
    }
    "contextChangesFlow" -> {
      val parameterDescriptors = arrayOf(
        ParameterDescriptor(
          name = "projectId",
          kind=RemoteKind.Data(
            serializer = serializer<ProjectId>(),
          ),
        ),
      )
      val result = RemoteKind.Flow(
        elementType = RemoteKind.Data(
          serializer = serializer<ContextsChangedEvent>(),
        ),
        useAgentFlow = false,
      )
      RpcSignature(
        name = "contextChangesFlow",
        parameterDescriptors = parameterDescriptors,
        result = result,
      )
    }
    "configStateFlow" -> {
      val parameterDescriptors = arrayOf(
        ParameterDescriptor(
          name = "projectId",
          kind=RemoteKind.Data(
            serializer = serializer<ProjectId>(),
          ),
        ),
      )
      val result = RemoteKind.Flow(
        elementType = RemoteKind.Data(
          serializer = serializer<KubernetesApiProviderInterface.KubeconfigState>(),
        ),
        useAgentFlow = false,
      )
      RpcSignature(
        name = "configStateFlow",
        parameterDescriptors = parameterDescriptors,
        result = result,
      )
    }
    
    else -> error("${getApiFqn()} does not have method ${methodName}")
  }

  /**
   * Each branch casts args[0] to ProjectId, so an empty array throws
   * ArrayIndexOutOfBoundsException and a wrong type throws ClassCastException. The
   * implementation's result, a Flow or the list, is returned as Any?.
   */
  public override suspend fun call(
    impl: RemoteKubernetesApiProvider,
    methodName: String,
    args: Array<Any?>,
  ): Any? = when (methodName) {
    "getProviderState" -> impl.getProviderState(args[0] as ProjectId)
    "getApiModelsAdded" -> impl.getApiModelsAdded(args[0] as ProjectId)
    "getApiModelsRemoved" -> impl.getApiModelsRemoved(args[0] as ProjectId)
    "getIsRefreshing" -> impl.getIsRefreshing(args[0] as ProjectId)
    "kubeConfigFilesUrls" -> impl.kubeConfigFilesUrls(args[0] as ProjectId)
    "contextChangesFlow" -> impl.contextChangesFlow(args[0] as ProjectId)
    "configStateFlow" -> impl.configStateFlow(args[0] as ProjectId)
    else -> error("${getApiFqn()} does not have method ${methodName}")
  }

  /**
   * The proxy's Continuation<Any> parameter is accepted where the stub expects Continuation<Any?>
   * because Continuation is contravariant in its type.
   */
  public override fun clientStub(proxy: (methodName: String, args: Array<Any?>, continuation: Continuation<Any>) -> Any?): RemoteKubernetesApiProvider = RemoteKubernetesApiProviderClientStub(proxy)

  /**
   * Feeds the error text for unknown names in getSignature and call.
   */
  public fun getApiFqn(): String = "com.intellij.kubernetes.splitApi.RemoteKubernetesApiProvider"
}
