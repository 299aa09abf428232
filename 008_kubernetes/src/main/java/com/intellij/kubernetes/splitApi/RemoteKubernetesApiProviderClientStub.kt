/*
 * Client side of the provider contract: every call wraps its single project id in a one-element
 * array. It passes the method name, that array and the caller's continuation to the shared
 * invocation handler. The name strings must match those in
 * RemoteKubernetesApiProviderRemoteApiDescriptorImpl, whose getSignature and call raise an error
 * for any other name.
 */
package com.intellij.kubernetes.splitApi

import com.intellij.kubernetes.api.Context
import com.intellij.kubernetes.api.KubernetesApiProviderInterface
import com.intellij.platform.project.ProjectId
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.Flow

/**
 * Each method casts its typed continuation to Continuation<Any?>, an unchecked cast this
 * suppression covers; the handler's return value is taken as the declared result type without a
 * check.
 */
@Suppress("UNCHECKED_CAST")
public class RemoteKubernetesApiProviderClientStub(
  public val invocationHandler: (String, Array<Any?>, Continuation<Any?>) -> Any?,
) : RemoteKubernetesApiProvider {
  public override suspend fun getProviderState(projectId: ProjectId): Flow<KubernetesClientContextState> {
    val args = arrayOf<Any?>(projectId)
    return suspendCoroutineUninterceptedOrReturn {
      invocationHandler("getProviderState", args, it as Continuation<Any?>)
    }
  }

  public override suspend fun getApiModelsAdded(projectId: ProjectId): Flow<Context> {
    val args = arrayOf<Any?>(projectId)
    return suspendCoroutineUninterceptedOrReturn {
      invocationHandler("getApiModelsAdded", args, it as Continuation<Any?>)
    }
  }

  public override suspend fun getApiModelsRemoved(projectId: ProjectId): Flow<Context> {
    val args = arrayOf<Any?>(projectId)
    return suspendCoroutineUninterceptedOrReturn {
      invocationHandler("getApiModelsRemoved", args, it as Continuation<Any?>)
    }
  }

  public override suspend fun getIsRefreshing(projectId: ProjectId): Flow<Boolean> {
    val args = arrayOf<Any?>(projectId)
    return suspendCoroutineUninterceptedOrReturn {
      invocationHandler("getIsRefreshing", args, it as Continuation<Any?>)
    }
  }

  /**
   * Like the others it returns whatever the handler produces or resumes with, here a List of
   * strings rather than a Flow.
   */
  public override suspend fun kubeConfigFilesUrls(projectId: ProjectId): List<String> {
    val args = arrayOf<Any?>(projectId)
    return suspendCoroutineUninterceptedOrReturn {
      invocationHandler("kubeConfigFilesUrls", args, it as Continuation<Any?>)
    }
  }

  public override suspend fun contextChangesFlow(projectId: ProjectId): Flow<ContextsChangedEvent> {
    val args = arrayOf<Any?>(projectId)
    return suspendCoroutineUninterceptedOrReturn {
      invocationHandler("contextChangesFlow", args, it as Continuation<Any?>)
    }
  }

  public override suspend fun configStateFlow(projectId: ProjectId): Flow<KubernetesApiProviderInterface.KubeconfigState> {
    val args = arrayOf<Any?>(projectId)
    return suspendCoroutineUninterceptedOrReturn {
      invocationHandler("configStateFlow", args, it as Continuation<Any?>)
    }
  }
}
