package com.intellij.spring.boot.initializr

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.intellij.ide.starters.shared.StarterWizardSettings
import com.intellij.microservices.jvm.starters.WebStarterContext
import com.intellij.openapi.util.registry.Registry
import java.io.IOException
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

/**
 * The base of the Spring Initializr builders: the wizard's settings, its context (the server is the registry's
 * `spring.initializr.url`), and the server's JSON read with [objectMapper].
 */
open class SpringInitializrModuleBuilder {
  val objectMapper: ObjectMapper = ObjectMapper()
  val starterSettings: StarterWizardSettings = StarterWizardSettings()
  /**
   * The server URL is read once, when the builder is made; a later registry change reaches only
   * builders made after it.
   */
  val starterContext: WebStarterContext = WebStarterContext().apply { serverUrl = Registry.get("spring.initializr.url").asString() }

  /** Where the starters metadata of Boot versions that the server no longer offers is kept (registry `spring.boot.starter.fallback.host`). */
  val fallbackHost: String
    get() = Registry.get("spring.boot.starter.fallback.host").asString()

  /** The JSON at [url], asked for as [mimeType]; an unreachable URL or an answer other than 200 throws. */
  fun loadJsonData(url: String, mimeType: String): JsonNode {
    val response = try {
      // A new client is made for each call, and send blocks the calling thread until the whole
      // body has arrived.
      HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI(url)).header("Accept", mimeType).build(), HttpResponse.BodyHandlers.ofString())
    }
    catch (e: IllegalArgumentException) {
      // The request builder throws IllegalArgumentException for a URI scheme other than http or
      // https; it is rethrown as IOException, like every other load failure.
      throw IOException("Cannot load $url: ${e.message}", e)
    }
    // A default client does not follow redirects, so a 3xx answer also fails here.
    if (response.statusCode() != 200) throw IOException("Cannot load $url: HTTP ${response.statusCode()}")
    return objectMapper.readTree(response.body())
  }
}
