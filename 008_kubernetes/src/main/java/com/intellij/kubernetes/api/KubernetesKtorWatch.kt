/*
 * Turns a streaming HTTP response into typed watch events and builds the requests that open such
 * streams. `readHttpResponsesToChannel` reads the body one line at a time, treats each line as a
 * JSON object and sends the decoded value to the channel, suspending while the receiver lags. A
 * line that does not parse is tried as V1Status: a Failure/403/Forbidden status raises
 * `ProxyRequiredException`, and anything else is logged and skipped. When the body ends,
 * `ConnectException` is thrown, so callers always see the end of a stream as an error.
 */
package com.intellij.kubernetes.api

import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.intellij.openapi.diagnostic.logger
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.utils.io.readUTF8Line
import io.kubernetes.client.openapi.JSON
import io.kubernetes.client.openapi.Pair
import io.kubernetes.client.openapi.models.V1Status
import kotlinx.coroutines.channels.SendChannel
import java.net.ConnectException

private val json = JSON()

@Suppress("DuplicatedCode")
suspend fun <T> readHttpResponsesToChannel(httpResponse: HttpResponse,
                                           json: JSON,
                                           typeToken: TypeToken<*>,
                                           eventChannel: SendChannel<T>) {

  val inputChannel = httpResponse.bodyAsChannel()
  while (!inputChannel.isClosedForRead) {
    // A null line means the input is exhausted, which also ends the loop.
    val line = inputChannel.readUTF8Line() ?: break
    try {
      // The cast to T is unchecked, so typeToken must describe the channel's element type.
      val parsed = json.deserialize<T>(line, typeToken.type)
      eventChannel.send(parsed)
    }
    catch (e: JsonSyntaxException) {
      // A line that is not an event may be a status reply telling that a proxy is required
      try {
        val parsed = json.deserialize(line, V1Status::class.java) as V1Status
        // All three fields must match; a missing code counts as 0 and so never matches.
        if (parsed.status.orEmpty() == "Failure" &&
            parsed.code ?: 0 == 403 &&
            parsed.reason.orEmpty() == "Forbidden")
          throw ProxyRequiredException("Server response: $line")
      }
      catch (proxy: ProxyRequiredException) {
        // Rethrown so the catch-all below does not log and swallow the proxy signal.
        throw proxy
      }
      catch (other: Throwable) {
        // Logs both failures and moves on to the next line, keeping the watch alive.
        logger<KubernetesApiProvider>().warn("Cannot deserialize string neither as ${V1Status::class.java} nor as ${typeToken.type}" +
                 "\nString to deserialize: $line\n Exception1: <$other>\nException2: <$e>", e)
      }
    }
  }

  // Reached on any normal end of the body, never by returning.
  throw ConnectException("Server was disconnected")
}

fun buildKtorRequest(path: String,
                     method: HttpMethod,
                     queryParams: List<Pair>,
                     headers: Map<String, String>,
                     serverAddress: String,
                     jsonBody: String? = null): HttpRequestBuilder {
  val request = HttpRequestBuilder()
  request.apply {
    url(ApiClientTools.buildUrl(serverAddress, path, queryParams).toString())
    headers.forEach { (name, value) -> header(name, value) }
    this.method = method

    // A body and a JSON Content-Type are set only when jsonBody is given, so watch GETs carry
    // neither.
    jsonBody?.let {
      setBody(it)
      contentType(ContentType.Application.Json)
    }
  }
  return request
}
