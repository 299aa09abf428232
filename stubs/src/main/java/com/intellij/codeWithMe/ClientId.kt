// Stand-in for the host's id of the client on whose behalf the current code runs: a thread's value, handed on to
// coroutines through their context.
package com.intellij.codeWithMe

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

data class ClientId(val value: String) {
  companion object {
    private val currentId = ThreadLocal<ClientId?>()

    /** The host's own id, for code that runs for no client. */
    @JvmStatic
    val localId: ClientId = ClientId("Host")

    @JvmStatic
    val current: ClientId
      get() = currentId.get() ?: localId

    @JvmStatic
    fun <T> withExplicitClientId(clientId: ClientId?, action: () -> T): T {
      val previous = currentId.get()
      currentId.set(clientId)
      try {
        return action()
      }
      finally {
        currentId.set(previous)
      }
    }

    @JvmStatic
    fun <T> withClientId(clientId: ClientId?, action: () -> T): T = withExplicitClientId(clientId, action)

    @JvmStatic
    fun <T> withClientId(clientId: String, action: () -> T): T = withExplicitClientId(ClientId(clientId), action)

    /** A coroutine context that runs its coroutines for the current client. */
    @JvmStatic
    fun coroutineContext(): CoroutineContext = current.asContextElement()

    private class Element(private val clientId: ClientId) : ThreadContextElement<ClientId?>, AbstractCoroutineContextElement(Element) {
      companion object Key : CoroutineContext.Key<Element>

      override fun updateThreadContext(context: CoroutineContext): ClientId? = currentId.get().also { currentId.set(clientId) }

      override fun restoreThreadContext(context: CoroutineContext, oldState: ClientId?) = currentId.set(oldState)
    }

    internal fun element(clientId: ClientId): CoroutineContext = Element(clientId)
  }
}

fun ClientId.asContextElement(): CoroutineContext = ClientId.element(this)
