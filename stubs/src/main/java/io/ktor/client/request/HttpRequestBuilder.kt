// Stand-in for ktor's request builder and request functions.
package io.ktor.client.request

import io.ktor.client.HttpClient
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMessageBuilder
import io.ktor.http.HttpMethod

class HttpRequestBuilder : HttpMessageBuilder {
  var method: HttpMethod = HttpMethod.Get
  var urlString: String = ""
  var body: Any? = null
  override val headers: MutableMap<String, String> = linkedMapOf()
}

fun HttpRequestBuilder.url(urlString: String) {
  this.urlString = urlString
}

fun HttpRequestBuilder.header(key: String, value: Any?) {
  // A repeated key replaces the earlier value here, whereas ktor appends another value under that
  // key.
  if (value != null) headers[key] = value.toString()
}

fun HttpRequestBuilder.setBody(body: Any?) {
  this.body = body
}

fun HttpClient.prepareRequest(builder: HttpRequestBuilder): HttpStatement = HttpStatement(this, builder)
