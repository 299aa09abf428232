// Stand-in for the Ktor project generator, a web service of another maker's site: a small HTTP server on this machine
// that answers from its data file (generator-data.json) the generator's settings, the plugins and their documentation
// for a Ktor version, and builds a project archive (Gradle build file, module, YAML config) from a request.
package standin.ktor.generator

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import standin.startLoopbackHttpServer

class KtorGeneratorServer private constructor(private val server: HttpServer) : AutoCloseable {
  /** The address to set as the generator's URL ("http://127.0.0.1:<port>"). */
  val url: String get() = "http://${server.address.address.hostAddress}:${server.address.port}"

  override fun close() = server.stop(0)

  companion object {
    private val data = Json.parseToJsonElement(KtorGeneratorServer::class.java.getResource("generator-data.json")!!.readText()).jsonObject

    /** Starts the server on the loopback address at [port], any free one when 0. */
    fun start(port: Int = 0): KtorGeneratorServer = KtorGeneratorServer(startLoopbackHttpServer(port, ::respond))

    private fun respond(exchange: HttpExchange) {
      val path = exchange.requestURI.path
      val version = exchange.requestURI.query.orEmpty().split('&').firstOrNull { it.startsWith("ktorVersion=") }?.substringAfter('=')
      val (status, body) = try {
        when {
          path == "/project/settings" -> 200 to data.getValue("settings").toString().toByteArray()
          path == "/project/generate" && exchange.requestMethod == "POST" ->
            200 to generate(Json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString()).jsonObject)
          version == null || plugins(version) == null -> 404 to "No such resource".toByteArray()
          path == "/plugins" -> 200 to JsonArray(plugins(version)!!).toString().toByteArray()
          path.startsWith("/plugins/") && path.endsWith("/documentation") -> {
            val id = path.removePrefix("/plugins/").removeSuffix("/documentation")
            plugins(version)!!.firstOrNull { it.str("id") == id }?.get("documentation")?.let { 200 to it.toString().toByteArray() }
            ?: (404 to "No such plugin".toByteArray())
          }
          else -> 404 to "No such resource".toByteArray()
        }
      }
      catch (e: IllegalArgumentException) {
        400 to e.message.orEmpty().toByteArray()
      }
      exchange.sendResponseHeaders(status, body.size.toLong())
      exchange.responseBody.write(body)
    }

    /** The plugins offered for [version], or null when the generator has no such version. */
    private fun plugins(version: String): List<JsonObject>? =
      data.getValue("settings").jsonObject.getValue("ktorVersion").jsonObject.getValue("options").jsonArray
        .firstOrNull { it.jsonObject.str("id") == version }?.let { data.getValue("plugins").jsonArray.map { it.jsonObject } }

    private fun JsonElement.str(key: String): String? = (jsonObject[key] as? JsonPrimitive)?.content

    /** The project archive: the plugins asked for and those they require, with their dependencies and code. */
    private fun generate(request: JsonObject): ByteArray {
      val settings = request.getValue("projectSettings")
      val version = settings.str("ktorVersion")!!
      val known = plugins(version) ?: throw IllegalArgumentException("Unknown Ktor version: $version")
      val chosen = LinkedHashMap<String, JsonObject>()
      fun choose(id: String) {
        if (id in chosen) return
        chosen[id] = known.firstOrNull { it.str("id") == id } ?: throw IllegalArgumentException("Unknown plugin: $id")
        chosen.getValue(id)["requiredPluginIds"]?.jsonArray?.forEach { choose(it.jsonPrimitive.content) }
      }
      request.getValue("plugins").jsonArray.forEach { choose(it.jsonPrimitive.content) }

      val packageName = settings.str("packageName")!!
      val engine = settings.str("engine")?.lowercase() ?: "netty"
      // Dependencies are only the engine and the chosen plugins' own; Ktor's generator also adds
      // libraries such as ktor-server-core, logging and test dependencies.
      val dependencies = listOf("io.ktor:ktor-server-$engine:$version") + chosen.values.flatMap { plugin ->
        plugin["dependencies"]?.jsonArray.orEmpty().map { "${it.str("group")}:${it.str("artifact")}:${it.str("version")!!.replace("\$ktor_version", version)}" }
      }.distinct()
      val recipes = chosen.values.mapNotNull { it["installRecipe"]?.jsonObject }
      fun templates(position: String) = recipes.flatMap { it["templates"]?.jsonArray.orEmpty() }.filter { it.str("position") == position }.map { it.str("text")!! }
      val serialization = templates("serialization_config")
      val code = recipes.mapNotNull { it.str("installBlock") } + templates("inside_app") +
                 listOfNotNull(serialization.takeIf { it.isNotEmpty() }?.joinToString("\n", "install(ContentNegotiation) {\n", "\n}") { "    $it" })
      // The archive holds only these three files: always a Kotlin DSL Gradle build and a YAML
      // config, whatever build system or config format the request names. Ktor's generator follows
      // those settings and adds files such as the Gradle wrapper.
      val files = linkedMapOf(
        "src/main/kotlin/${packageName.replace('.', '/')}/Application.kt" to """
          |package $packageName
          |
          |import io.ktor.server.application.*
          |
          |fun main(args: Array<String>) = io.ktor.server.$engine.EngineMain.main(args)
          |
          |fun Application.module() {
          |${code.joinToString("\n") { it.prependIndent("    ") }}
          |}
          |""".trimMargin(),
      )
      files["build.gradle.kts"] = gradle(packageName, dependencies)
      files["src/main/resources/application.yaml"] =
        "ktor:\n  deployment:\n    port: 8080\n  application:\n    modules:\n      - $packageName.ApplicationKt.module\n"
      return ByteArrayOutputStream().also { bytes ->
        ZipOutputStream(bytes).use { zip ->
          for ((name, text) in files) {
            zip.putNextEntry(ZipEntry(name))
            zip.write(text.toByteArray())
          }
        }
      }.toByteArray()
    }

    private fun gradle(packageName: String, dependencies: List<String>) = """
      |plugins {
      |    kotlin("jvm") version "2.1.10"
      |    application
      |}
      |
      |group = "$packageName"
      |version = "0.0.1"
      |
      |application {
      |    mainClass.set("$packageName.ApplicationKt")
      |}
      |
      |repositories {
      |    mavenCentral()
      |}
      |
      |dependencies {
      |${dependencies.joinToString("\n") { "    implementation(\"$it\")" }}
      |}
      |""".trimMargin()
  }
}
