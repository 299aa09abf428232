/*
 * Opens a long-lived HTTP watch on one Kubernetes API collection and forwards each decoded event
 * into a coroutine channel. `watch` adds a scheme to the address if needed and builds a GET with
 * `watch=true` through `buildKtorRequest` and `ApiClientTools.buildUrl`. It then runs the request
 * on one lazily created CIO client. A 403 becomes `ProxyRequiredException`, any other non-2xx
 * status becomes `ConnectException`, and a success hands the body to `readHttpResponsesToChannel`.
 */
package com.intellij.kubernetes.api

import com.intellij.openapi.diagnostic.logger
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.HttpTimeout
import com.google.gson.reflect.TypeToken
import io.ktor.client.request.prepareRequest
import io.ktor.http.HttpMethod
import io.kubernetes.client.common.KubernetesObject
import io.kubernetes.client.openapi.JSON
import io.kubernetes.client.openapi.Pair
import io.kubernetes.client.util.Watch
import kotlinx.coroutines.channels.SendChannel
import java.net.ConnectException
import java.net.URI
import java.net.URL
import java.net.URLEncoder

private val json = JSON()
private val LOG = logger<KubernetesClusterConnectionManager>()

/**
 * Every timeout is Long.MAX_VALUE, so a watch stream that stays idle or open indefinitely is not
 * cut off by the client.
 */
fun createKtorClient() = HttpClient(CIO) {
    install(io.ktor.client.plugins.HttpTimeout) {
        requestTimeoutMillis = Long.MAX_VALUE
        connectTimeoutMillis = Long.MAX_VALUE
        socketTimeoutMillis = Long.MAX_VALUE
    }
}

/** Reads the watch streams of a cluster's API over HTTP. */
class KubernetesClusterConnectionManager {
  /**
   * Created on the first `watch` call and then shared by every later watch of this manager.
   */
  private val client by lazy { createKtorClient() }

  /**
   * Sends the events of [entity]'s objects (in [namespace], or all) to [events], starting after
   * [resourceVersion]; returns only by an exception, when the stream ends or fails.
   */
  suspend fun <T : KubernetesObject> watch(serverAddress: String, entity: KubernetesEntity<T, *>, namespace: String?, resourceVersion: String?,
                                           events: SendChannel<Watch.Response<T>>) {
    // A null resourceVersion is dropped by listOfNotNull, so the query is just `watch=true` and
    // the server picks the starting point.
    val query = listOfNotNull(Pair("watch", "true"), resourceVersion?.let { Pair("resourceVersion", it) })
    val server = if (serverAddress.contains("://")) serverAddress else "http://$serverAddress"
    val request = buildKtorRequest(entity.collectionPath(namespace), HttpMethod.Get, query, mapOf("Accept" to "application/json"), server)
    LOG.debug("Watching ${entity.plural} at $server")
    client.prepareRequest(request).execute { response ->
      if (response.status.value == 403) throw ProxyRequiredException("Server response: ${response.status}")
      if (response.status.value !in 200..299) throw ConnectException("Server response: ${response.status}")
      // T is erased at runtime, so the event type Watch.Response<resourceClass> is rebuilt from
      // the entity's class for Gson.
      readHttpResponsesToChannel(response, json, TypeToken.getParameterized(Watch.Response::class.java, entity.resourceClass.java), events)
    }
  }
}

/** Builds the URL of [path] on [server] with the query parameters, encoded. */
object ApiClientTools {
  fun buildUrl(server: String, path: String, queryParams: List<Pair>): URL {
    // Names and values are UTF-8 URL-encoded, e.g. a value "a b" becomes "a+b"; an empty list
    // gives an empty string.
    val query = queryParams.joinToString("&") { URLEncoder.encode(it.name, Charsets.UTF_8) + "=" + URLEncoder.encode(it.value, Charsets.UTF_8) }
    return URI(server.trimEnd('/') + path + (if (query.isEmpty()) "" else "?$query")).toURL()
  }
}
