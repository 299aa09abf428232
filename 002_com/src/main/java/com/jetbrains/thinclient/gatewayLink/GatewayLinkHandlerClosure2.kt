/*
 * Adapts a GatewayLinkHandler into a suspend function value taking a CoroutineScope, so the
 * handler's tracker loop can serve as a coroutine body; any IllegalStateException from the loop
 * reaches the caller.
 */
package com.jetbrains.thinclient.gatewayLink

import kotlinx.coroutines.CoroutineScope

/**
 * Runs the handler's link connection tracker loop in the given scope.
 */
internal class GatewayLinkHandlerClosure2(private val handler: GatewayLinkHandler) : suspend (CoroutineScope) -> Unit
{
    companion object {
        /**
         * Returns the given exception itself, so the rethrown object keeps its original stack
         * trace and message.
         */
        private fun wrapIllegal(e: IllegalStateException): IllegalStateException {
            return e
        }
    }

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            handler.linkConnectionLoop.runConnectionTrackerLoop(scope)
        } catch (e: IllegalStateException) {
            throw wrapIllegal(e)
        }
    }
}
