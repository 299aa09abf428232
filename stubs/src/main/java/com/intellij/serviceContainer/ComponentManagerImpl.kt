// Stand-in for the host's service container: creates declared and light services on first request,
// hands constructors what they ask for, serves the message bus and releases all on dispose.
package com.intellij.serviceContainer

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.components.ComponentManagerEx
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.util.messages.MessageBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

abstract class ComponentManagerImpl : UserDataHolderBase(), ComponentManagerEx {
  private val services = HashMap<Class<*>, Any?>()
  private val listeners = HashMap<String, List<Any>>()
  @Volatile
  private var disposed = false

  val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

  protected abstract val serviceDeclarations: Map<String, String>
  protected abstract val listenerDeclarations: Map<String, List<String>>
  protected abstract val serviceLevel: Service.Level
  abstract val classLoader: ClassLoader

  private val bus = MessageBus { topic -> declaredListeners(topic.listenerClass.name) }

  override fun getMessageBus(): MessageBus = bus

  override fun isDisposed(): Boolean = disposed

  @Suppress("UNCHECKED_CAST")
  override fun <T : Any?> getService(serviceClass: Class<T>): T {
    synchronized(services) {
      if (services.containsKey(serviceClass)) return services[serviceClass] as T
      check(!disposed) { "Container is already disposed" }
      val implementation = serviceDeclarations[serviceClass.name]
        ?: serviceClass.name.takeIf { serviceClass.getAnnotation(Service::class.java)?.value?.contains(serviceLevel) == true }
      val instance = implementation?.let { instantiate(it, this) }
      services[serviceClass] = instance
      // Only initializeComponent is called here: no stored state is read or passed to loadState,
      // which the IntelliJ Platform's container does before that call.
      if (instance is PersistentStateComponent<*>) instance.initializeComponent()
      if (instance is Disposable) Disposer.register(this, instance)
      return instance as T
    }
  }

  private fun declaredListeners(topic: String): List<Any> = synchronized(listeners) {
    listeners.getOrPut(topic) { listenerDeclarations[topic].orEmpty().map { instantiate(it, this) } }
  }

  /** Creates [className], an `object` as its instance; a constructor may ask for the container and a coroutine scope. */
  fun instantiate(className: String, owner: ComponentManager?): Any {
    val type = Class.forName(className, true, classLoader)
    type.declaredFields.firstOrNull { it.name == "INSTANCE" && it.type == type }?.let { return it.get(null) }
    val constructor = type.declaredConstructors.sortedByDescending { it.parameterCount }.first { constructor ->
      constructor.parameterTypes.all { it == CoroutineScope::class.java || (owner != null && it.isInstance(owner)) }
    }
    constructor.isAccessible = true
    return constructor.newInstance(*constructor.parameterTypes.map { if (it == CoroutineScope::class.java) coroutineScope else owner }.toTypedArray())
  }

  override fun dispose() {
    disposed = true
    bus.dispose()
    coroutineScope.cancel()
  }
}
