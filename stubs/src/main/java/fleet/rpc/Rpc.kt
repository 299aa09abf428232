// Stand-in for the maker's RPC library: remote interfaces, their descriptors (found by name, as the library's compiler
// plugin would generate them) and the signatures whose serializers carry the calls' arguments and results.
package fleet.rpc

import kotlinx.serialization.KSerializer
import kotlin.coroutines.Continuation

@Target(AnnotationTarget.CLASS)
annotation class Rpc

interface RemoteApi<Metadata>

class ParameterDescriptor(val name: String, val kind: RemoteKind)

sealed class RemoteKind {
  class Data(val serializer: KSerializer<*>) : RemoteKind()
  class Flow(val elementType: RemoteKind, val useAgentFlow: Boolean) : RemoteKind()
}

class RpcSignature(val name: String, val parameterDescriptors: Array<ParameterDescriptor>, val result: RemoteKind)

interface RemoteApiDescriptor<T : RemoteApi<*>> {
  fun getSignature(methodName: String): RpcSignature
  suspend fun call(impl: T, methodName: String, args: Array<Any?>): Any?
  fun clientStub(proxy: (methodName: String, args: Array<Any?>, continuation: Continuation<Any>) -> Any?): T
}

/** The descriptor object `<interface>RemoteApiDescriptorImpl` of [T]. */
@Suppress("UNCHECKED_CAST")
inline fun <reified T : RemoteApi<*>> remoteApiDescriptor(): RemoteApiDescriptor<T> =
  Class.forName(T::class.java.name + "RemoteApiDescriptorImpl").getField("INSTANCE").get(null) as RemoteApiDescriptor<T>
