package com.jetbrains.thinclient.gatewayLink

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Handles the connections opened from gateway links: each connection is tracked in the handler's scope
 * until it ends.
 */
class GatewayLinkHandler(scope: CoroutineScope) {
  val linkConnectionLoop = LinkConnectionLoop()

  init {
    scope.launch { GatewayLinkHandlerClosure2(this@GatewayLinkHandler).invoke(this) }
  }

  class LinkConnectionLoop {
    /**
     * With unlimited capacity, trySend fails only on a closed channel, and nothing here closes it.
     */
    private val connections = Channel<suspend CoroutineScope.() -> Unit>(Channel.UNLIMITED)

    /** Hands a connection to the loop, which runs it until it ends. */
    fun track(connection: suspend CoroutineScope.() -> Unit) {
      connections.trySend(connection)
    }

    suspend fun runConnectionTrackerLoop(scope: CoroutineScope) {
      for (connection in connections) {
        // Each connection runs in its own child coroutine, so one that suspends does not hold up
        // the next.
        scope.launch(block = connection)
      }
    }
  }
}
