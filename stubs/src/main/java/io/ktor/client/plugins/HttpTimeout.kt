// Stand-in for the ktor timeout plugin: the request and connect timeouts of a client.
package io.ktor.client.plugins

interface HttpClientPlugin<C : Any> {
  fun createConfig(): C
}

class HttpTimeoutConfig {
  var requestTimeoutMillis: Long? = null
  var connectTimeoutMillis: Long? = null
  var socketTimeoutMillis: Long? = null
}

object HttpTimeout : HttpClientPlugin<HttpTimeoutConfig> {
  override fun createConfig(): HttpTimeoutConfig = HttpTimeoutConfig()
}
