package com.intellij.kubernetes.api

import com.intellij.openapi.diagnostic.logger
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.HttpTimeout
import io.kubernetes.client.openapi.JSON

private val json = JSON()
private val LOG = logger<KubernetesClusterConnectionManager>()

/**
 * All three timeouts are set to Long.MAX_VALUE, so a long-lived watch stream is never cut off by
 * the client for being slow or idle.
 */
fun createKtorClient() = HttpClient(CIO) {
    install(io.ktor.client.plugins.HttpTimeout) {
        requestTimeoutMillis = Long.MAX_VALUE
        connectTimeoutMillis = Long.MAX_VALUE
        socketTimeoutMillis = Long.MAX_VALUE
    }
}
