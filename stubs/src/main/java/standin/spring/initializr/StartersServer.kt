// Stand-in for the Spring Initializr service and its host of older starters metadata, web services of another maker's
// site: a small HTTP server on this machine that answers from its data file (starters-data.json) the starters metadata
// of the Boot versions the service offers, the listing of Boot versions with metadata of their own, and each one's.
package standin.spring.initializr

import com.intellij.microservices.jvm.dependencies.Version
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import standin.startLoopbackHttpServer

class StartersServer private constructor(private val server: HttpServer) : AutoCloseable {
  /** The address to set as `spring.initializr.url` and `spring.boot.starter.fallback.host` ("http://127.0.0.1:<port>"). */
  val url: String get() = "http://${server.address.address.hostAddress}:${server.address.port}"

  override fun close() = server.stop(0)

  companion object {
    private val data = Json.parseToJsonElement(StartersServer::class.java.getResource("starters-data.json")!!.readText()).jsonObject
    private val bootVersions = data.getValue("bootVersions").jsonArray.map { it.jsonPrimitive.content }

    /** Starts the server at the port of the first argument (any free one without) and prints its address. */
    @JvmStatic
    fun main(args: Array<String>) = println(start(args.firstOrNull()?.toInt() ?: 0).url)

    /** Starts the server on the loopback address at [port], any free one when 0. */
    fun start(port: Int = 0): StartersServer = StartersServer(startLoopbackHttpServer(port, ::respond))

    private fun respond(exchange: HttpExchange) {
      val path = exchange.requestURI.path
      val version = path.removeSurrounding("/spring-boot/starters/metadata-", ".json")
      val index = bootVersions.indexOf(version)
      val body = when {
        path == "/metadata/client" -> metadata(data.getValue("compatibilityRange").jsonPrimitive.content)
        path == "/spring-boot/starters/metadata-versions.json" -> buildJsonObject { put("versions", JsonArray(bootVersions.map(::JsonPrimitive))) }
        // the metadata of a listed version holds until the next one listed
        index >= 0 -> metadata(bootVersions.getOrNull(index + 1)?.let { "[$version,$it)" } ?: version)
        else -> null
      }?.toString()?.toByteArray()
      exchange.responseHeaders.add("Content-Type", "application/json")
      exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
      body?.let(exchange.responseBody::write)
    }

    /** The metadata of the Boot versions in [range]: the BOMs, and the starters of each category whose range meets it. */
    private fun metadata(range: String): JsonObject {
      val (low, high) = bounds(range)!!
      val categories = data.getValue("dependencies").jsonArray.map { category ->
        val starters = category.jsonObject.getValue("content").jsonArray.filter { starter ->
          val (from, to) = bounds((starter.jsonObject["compatibilityRange"] as? JsonPrimitive)?.content) ?: return@filter true
          (to == null || low < to) && (high == null || from < high)
        }
        JsonObject(category.jsonObject + ("content" to JsonArray(starters)))
      }
      return buildJsonObject {
        put("configuration", buildJsonObject {
          put("env", buildJsonObject {
            put("platform", buildJsonObject { put("compatibilityRange", range) })
            put("boms", data.getValue("boms"))
          })
        })
        put("dependencies", buildJsonObject { put("content", JsonArray(categories)) })
      }
    }

    /** The bounds of a range of the data file, "[low,high)" or "low" (and above); null for none. */
    private fun bounds(range: String?): Pair<Version, Version?>? {
      if (range == null) return null
      if (!range.startsWith("[")) return Version.parse(range) to null
      val (low, high) = range.removePrefix("[").removeSuffix(")").split(',')
      return Version.parse(low) to Version.parse(high)
    }
  }
}
