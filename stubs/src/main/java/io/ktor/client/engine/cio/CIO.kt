// Stand-in for the ktor CIO engine: the client hands on to java.net.http whatever the engine.
package io.ktor.client.engine.cio

import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.engine.HttpClientEngineFactory

class CIOEngineConfig : HttpClientEngineConfig()

object CIO : HttpClientEngineFactory<CIOEngineConfig>
