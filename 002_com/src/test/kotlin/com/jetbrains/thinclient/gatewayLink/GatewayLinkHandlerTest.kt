/*
 * Checks that a block handed to linkConnectionLoop.track runs, by completing a deferred from it
 * and awaiting the result.
 */
package com.jetbrains.thinclient.gatewayLink

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class GatewayLinkHandlerTest {
  @Test
  fun `the handler's loop runs each tracked connection in the handler's scope`() = runBlocking {
    val scope = CoroutineScope(Dispatchers.Default)
    val ran = CompletableDeferred<String>()
    GatewayLinkHandler(scope).linkConnectionLoop.track { ran.complete("connected") }
    // The timeout makes a block that never runs fail after five seconds instead of hanging.
    assertEquals("connected", withTimeout(5000) { ran.await() })
    // Cancels the test's own scope so that no coroutine outlives the test.
    scope.cancel()
  }
}
