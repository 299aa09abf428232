/*
 * Talks to the Ktor project generator over HTTP. Every request is built from the base address held
 * in the registry and sent through one shared HttpClient. Every reply goes through send, where a
 * 2xx status returns the body, 404 returns null, and any other status throws an IOException. get
 * decodes JSON replies with a lenient Json into the model types. postGenerateProject posts the
 * chosen configuration and unpacks the returned zip archive. The class is an application-level
 * service reached through getInstance.
 */
package com.intellij.ktor.initializr

import com.intellij.ktor.initializr.json.KtorPluginDescriptor
import com.intellij.ktor.initializr.json.KtorPluginDocumentation
import com.intellij.ktor.initializr.json.KtorPluginSearchResult
import com.intellij.ktor.initializr.json.SelectedProjectConfiguration
import com.intellij.ktor.initializr.json.SettingsTemplate
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.util.registry.Registry
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import java.io.IOException
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Files
import java.nio.file.Path
import java.util.MissingResourceException
import java.util.zip.ZipInputStream

/** Client of the Ktor project generator, a web service whose address the registry key [URL_KEY] holds. */
@Service(Service.Level.APP)
class KtorGeneratorWebAPI {
  /**
   * One client is reused for every request of the service.
   */
  private val client = HttpClient.newHttpClient()
  /**
   * Reply fields that the model classes do not declare are skipped instead of failing decoding.
   */
  private val json = Json { ignoreUnknownKeys = true }

  private val baseUrl: String
    get() = try {
      Registry.get(URL_KEY).asString().trimEnd('/')
    }
    catch (e: MissingResourceException) {
      // An unset key surfaces as an IOException, the single failure type the callers of this class
      // handle.
      throw IOException("The Ktor project generator's address is not set (registry key $URL_KEY)", e)
    }

  /** The generator's choices, or null when it can't be reached. */
  val settingsTemplate: SettingsTemplate?
    get() = runCatching { get("project/settings", SettingsTemplate.serializer()) }.getOrNull()

  /**
   * Both plugin lists come from the same endpoint decoded into different models, and a 404 gives
   * an empty list.
   */
  fun getPlugins(ktorVersion: String): List<KtorPluginSearchResult> =
    get("plugins?ktorVersion=$ktorVersion", ListSerializer(KtorPluginSearchResult.serializer())) ?: emptyList()

  fun getPluginDescriptors(version: String): List<KtorPluginDescriptor> =
    get("plugins?ktorVersion=$version", ListSerializer(KtorPluginDescriptor.serializer())) ?: emptyList()

  /**
   * Null when the generator answers 404 for this plugin's documentation.
   */
  fun getPluginDocumentation(id: String, version: String): KtorPluginDocumentation? =
    get("plugins/$id/documentation?ktorVersion=$version", KtorPluginDocumentation.serializer())

  /** Has the generator build the project and unpacks its archive into [outputLocation]. */
  @Throws(IOException::class)
  fun postGenerateProject(configuration: SelectedProjectConfiguration, outputLocation: String, indicator: ProgressIndicator) {
    // The configuration is encoded with the same lenient Json that decodes replies.
    val body = json.encodeToString(SelectedProjectConfiguration.serializer(), configuration)
    val request = HttpRequest.newBuilder(URI("$baseUrl/project/generate")).header("Content-Type", "application/json")
      .POST(HttpRequest.BodyPublishers.ofString(body))
    // Unlike get, a 404 here fails, because no project can be produced without the archive.
    val archive = send(request) ?: throw IOException("The generator has no project service")
    // Cancellation is checked after the download and before any file is written.
    indicator.checkCanceled()
    // Entry names are resolved against this directory, so the archive's layout is kept under it.
    val root = Path.of(outputLocation)
    // Reading from the ZipInputStream returns only the current entry's bytes, so each copy writes
    // exactly one file. A file's parent directories are created first in case the archive lists
    // the file before its directory. Files.copy fails if the target file already exists.
    ZipInputStream(archive.inputStream()).use { zip ->
      for (entry in generateSequence { zip.nextEntry }) {
        val target = root.resolve(entry.name)
        if (entry.isDirectory) Files.createDirectories(target)
        else Files.copy(zip, Files.createDirectories(target.parent).resolve(target.fileName))
      }
    }
    // Progress is set to complete only after every entry has been written.
    indicator.fraction = 1.0
  }

  private fun <T> get(path: String, deserializer: DeserializationStrategy<T>): T? =
    send(HttpRequest.newBuilder(URI("$baseUrl/$path")).GET())?.let { json.decodeFromString(deserializer, String(it)) }

  /** The response's body; null when the generator has no such resource, and an IOException with its message on any other failure. */
  private fun send(request: HttpRequest.Builder): ByteArray? {
    // An interrupted send is rethrown as an IOException, so callers handle one exception type.
    val response = try {
      client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray())
    }
    catch (e: InterruptedException) {
      throw IOException(e)
    }
    // A failure carries the generator's body text; for example, a 503 with an empty body gives the
    // message "HTTP 503".
    return when (response.statusCode()) {
      in 200..299 -> response.body()
      404 -> null
      else -> throw IOException(String(response.body()).ifBlank { "HTTP ${response.statusCode()}" })
    }
  }

  companion object {
    const val URL_KEY = "ktor.generator.url"

    @JvmStatic
    fun getInstance(): KtorGeneratorWebAPI = service<KtorGeneratorWebAPI>()
  }
}
