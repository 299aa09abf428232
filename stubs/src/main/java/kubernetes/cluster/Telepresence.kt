// Stand-in for the telepresence program: connects to a cluster context, and keeps the interceptions of its workloads
// in a state file (TELEPRESENCE_STATE, else ~/.telepresence-stand-in.json); no traffic is rerouted.
package kubernetes.cluster

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.nio.file.Files
import java.nio.file.Path
import kotlin.system.exitProcess

object Telepresence {
  private val stateFile: Path = Path.of(System.getenv("TELEPRESENCE_STATE") ?: (System.getProperty("user.home") + "/.telepresence-stand-in.json"))

  private fun state(): JsonObject =
    if (Files.exists(stateFile)) JsonParser.parseString(Files.readString(stateFile)).asJsonObject else JsonObject().apply { add("intercepts", JsonArray()) }

  private fun save(state: JsonObject) {
    Files.createDirectories(stateFile.toAbsolutePath().parent)
    Files.writeString(stateFile, GsonBuilder().setPrettyPrinting().create().toJson(state))
  }

  private fun option(args: List<String>, name: String): String? {
    val i = args.indexOfFirst { it == "--$name" || it.startsWith("--$name=") }
    return if (i < 0) null else if ('=' in args[i]) args[i].substringAfter('=') else args.getOrNull(i + 1)
  }

  private fun fail(message: String): Nothing {
    System.err.println(message)
    exitProcess(1)
  }

  @JvmStatic
  fun main(args: Array<String>) {
    val list = args.toList()
    val state = state()
    when (list.firstOrNull()) {
      "connect" -> {
        state.addProperty("status", "Connected")
        state.addProperty("kubernetes_context", option(list, "context") ?: fail("telepresence connect: no context"))
        option(list, "namespace")?.let { state.addProperty("namespace", it) } ?: state.remove("namespace")
        save(state)
        println("Connected to context ${state.get("kubernetes_context").asString}" + (state.get("namespace")?.let { ", namespace ${it.asString}" } ?: ""))
      }
      "status" -> println(JsonObject().apply {
        // Always prints this JSON object, whatever flags are given; the real telepresence status
        // prints text unless it is given --output json.
        add("user_daemon", JsonObject().apply {
          addProperty("status", state.get("status")?.asString ?: "Not connected")
          state.get("kubernetes_context")?.let { add("kubernetes_context", it) }
          state.get("namespace")?.let { add("namespace", it) }
        })
      })
      "intercept" -> {
        // Fails unless connect ran first, whereas the real telepresence intercept connects on its
        // own when no session is running.
        if (state.get("status")?.asString != "Connected") fail("telepresence intercept: not connected")
        val workload = list.getOrNull(1) ?: fail("telepresence intercept: no workload")
        val port = option(list, "port") ?: "8080"
        val intercept = JsonObject().apply {
          addProperty("name", workload)
          addProperty("workload", workload)
          addProperty("namespace", option(list, "namespace") ?: state.get("namespace")?.asString ?: "default")
          addProperty("destination", "127.0.0.1:" + port.substringBefore(':'))
          addProperty("state", "ACTIVE")
        }
        state.getAsJsonArray("intercepts").add(intercept)
        save(state)
        println("Using Deployment $workload\n   Intercept name: $workload\n   State         : ACTIVE\n   Destination   : ${intercept.get("destination").asString}")
      }
      "list" -> state.getAsJsonArray("intercepts").map { it.asJsonObject }.forEach {
        println("${it.get("workload").asString}: intercepted")
        println("   Intercept name: ${it.get("name").asString}")
        println("   State         : ${it.get("state").asString}")
        println("   Destination   : ${it.get("destination").asString}")
        println("   Namespace     : ${it.get("namespace").asString}")
      }
      "leave" -> {
        val name = list.getOrNull(1) ?: fail("telepresence leave: no interception")
        val intercepts = state.getAsJsonArray("intercepts")
        val left = intercepts.firstOrNull { it.asJsonObject.get("name").asString == name } ?: fail("telepresence leave: no interception $name")
        intercepts.remove(left)
        save(state)
      }
      "quit" -> {
        state.addProperty("status", "Not connected")
        save(state)
        println("Telepresence Daemons quitting...done")
      }
      "helm" -> println("Traffic Manager ${if (list.getOrNull(1) == "upgrade") "upgraded" else "installed"} successfully")
      else -> fail("telepresence: unknown command ${list.firstOrNull()}")
    }
  }
}
