// Stand-in for the host's RPC between frontend and backend, here in one process: a call goes through the client stub,
// its arguments and result through their serializers, to the implementation that a backend registered.
package com.intellij.platform.rpc

import com.intellij.platform.rpc.backend.RemoteApiProvider
import fleet.rpc.RemoteApi
import fleet.rpc.RemoteApiDescriptor
import fleet.rpc.RemoteKind
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.startCoroutine

object RemoteApiProviderService {
  private val json = Json { allowStructuredMapKeys = true }

  suspend fun <T : RemoteApi<Unit>> resolve(descriptor: RemoteApiDescriptor<T>): T {
    var factory: (() -> T)? = null
    val sink = object : RemoteApiProvider.Sink {
      @Suppress("UNCHECKED_CAST")
      override fun <R : RemoteApi<Unit>> remoteApi(registered: RemoteApiDescriptor<R>, implementation: () -> R) {
        if (registered === descriptor) factory = implementation as () -> T
      }
    }
    RemoteApiProvider.EP_NAME.extensionList.forEach { with(it) { sink.remoteApis() } }
    val impl = (factory ?: error("No backend implements ${descriptor.javaClass.name}"))()
    return descriptor.clientStub { methodName, args, continuation ->
      val signature = descriptor.getSignature(methodName)
      val sent = Array(args.size) { i -> roundTrip(signature.parameterDescriptors[i].kind, args[i]) }
      val call: suspend () -> Any? = { received(signature.result, descriptor.call(impl, methodName, sent)) }
      @Suppress("UNCHECKED_CAST")
      call.startCoroutine(Continuation(continuation.context) { result -> (continuation as Continuation<Any?>).intercepted().resumeWith(result) })
      COROUTINE_SUSPENDED
    }
  }

  /** What the other side gets of [value]: a flow's elements one by one, data through its serializer. */
  private fun received(kind: RemoteKind, value: Any?): Any? = when (kind) {
    is RemoteKind.Flow -> (value as Flow<*>).map { roundTrip(kind.elementType, it) }
    is RemoteKind.Data -> roundTrip(kind, value)
  }

  @Suppress("UNCHECKED_CAST")
  private fun roundTrip(kind: RemoteKind, value: Any?): Any? = when (kind) {
    is RemoteKind.Data -> (kind.serializer as KSerializer<Any?>).let { json.decodeFromString(it, json.encodeToString(it, value)) }
    is RemoteKind.Flow -> received(kind, value)
  }
}
