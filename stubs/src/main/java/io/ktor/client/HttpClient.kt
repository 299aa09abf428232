// Stand-in for the ktor HTTP client: requests hand on to java.net.http.
package io.ktor.client

import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.engine.HttpClientEngineFactory
import io.ktor.client.plugins.HttpClientPlugin
import io.ktor.client.plugins.HttpTimeoutConfig
import java.io.Closeable
import java.time.Duration

/**
 * Unlike ktor, the engine factory is ignored, only the connect timeout reaches the JDK client, and
 * close does nothing.
 */
class HttpClient(engineFactory: HttpClientEngineFactory<*>, block: HttpClientConfig<*>.() -> Unit = {}) : Closeable {
  internal val config = HttpClientConfig<HttpClientEngineConfig>().apply(block)

  internal val client: java.net.http.HttpClient = java.net.http.HttpClient.newBuilder().apply {
    config.plugin(HttpTimeoutConfig::class.java)?.connectTimeoutMillis?.takeIf { it < Long.MAX_VALUE }?.let { connectTimeout(Duration.ofMillis(it)) }
  }.build()

  override fun close() = Unit
}

/** The plugins installed in a client, each with its configuration. */
class HttpClientConfig<T : HttpClientEngineConfig> {
  private val plugins = mutableMapOf<Class<*>, Any>()

  fun <C : Any> install(plugin: HttpClientPlugin<C>, configure: C.() -> Unit = {}) {
    val config = plugin.createConfig().apply(configure)
    plugins[config.javaClass] = config
  }

  internal fun <C> plugin(type: Class<C>): C? = type.cast(plugins[type])
}
