// Stand-in for the maker's rd protocol: the holder of one connection's models, each created once on first request.
package com.jetbrains.rd.framework

import kotlin.reflect.KClass

interface IProtocol {
  fun <T : Any> getOrCreateExtension(type: KClass<T>, create: () -> T): T
}

class Protocol(val name: String) : IProtocol {
  private val extensions = HashMap<KClass<*>, Any>()

  @Suppress("UNCHECKED_CAST")
  override fun <T : Any> getOrCreateExtension(type: KClass<T>, create: () -> T): T =
    synchronized(extensions) { extensions.getOrPut(type, create) as T }
}
