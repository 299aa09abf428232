// Stand-in for the ktor client engine factory.
package io.ktor.client.engine

open class HttpClientEngineConfig

interface HttpClientEngineFactory<out T : HttpClientEngineConfig>
