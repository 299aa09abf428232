// Stand-in for ktor's prepared request: executing it sends it with java.net.http and hands the streamed response on.
package io.ktor.client.statement

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpStatusCode
import io.ktor.utils.io.ByteReadChannel
import kotlinx.coroutines.future.await
import java.io.InputStream
import java.net.URI
import java.net.http.HttpRequest
import java.net.http.HttpResponse as JdkResponse

class HttpStatement(private val client: HttpClient, private val builder: HttpRequestBuilder) {
  suspend fun <T> execute(block: suspend (HttpResponse) -> T): T {
    val body = builder.body?.toString()?.let { HttpRequest.BodyPublishers.ofString(it) } ?: HttpRequest.BodyPublishers.noBody()
    val request = HttpRequest.newBuilder(URI(builder.urlString)).method(builder.method.value, body)
      .apply { builder.headers.forEach { (name, value) -> header(name, value) } }.build()
    val response = client.client.sendAsync(request, JdkResponse.BodyHandlers.ofInputStream()).await()
    // The status description is left empty here, whereas ktor fills in the reason text, such as
    // OK.
    return response.body().use { block(HttpResponse(HttpStatusCode(response.statusCode(), ""), it)) }
  }
}

class HttpResponse internal constructor(val status: HttpStatusCode, internal val stream: InputStream)

fun HttpResponse.bodyAsChannel(): ByteReadChannel = ByteReadChannel(stream)
