// Stand-in for ktor's HTTP vocabulary: methods, status codes, content types and message headers.
package io.ktor.http

data class HttpMethod(val value: String) {
  companion object {
    val Get = HttpMethod("GET")
  }
}

data class HttpStatusCode(val value: Int, val description: String) {
  override fun toString(): String = "$value $description"
}

class ContentType(val contentType: String, val contentSubtype: String) {
  override fun toString(): String = "$contentType/$contentSubtype"

  object Application {
    val Json = ContentType("application", "json")
  }
}

/** A message whose headers are being built. */
interface HttpMessageBuilder {
  val headers: MutableMap<String, String>
}

fun HttpMessageBuilder.contentType(type: ContentType) {
  headers["Content-Type"] = type.toString()
}
