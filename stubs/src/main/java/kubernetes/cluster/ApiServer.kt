// Stand-in for a Kubernetes cluster's API server: a small HTTP server on this machine that holds the objects put
// into it in memory and answers list, get, watch, create, replace, delete and pod-log requests on them.
package kubernetes.cluster

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.OutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files
import java.nio.file.Path
import java.time.Instant
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** A kind of object the server holds: where its collection is, and whether it lives in a namespace. */
data class Kind(val kind: String, val plural: String, val groupVersion: String, val namespaced: Boolean)

class ApiServer(port: Int = 0) : AutoCloseable {
  private val kinds = CopyOnWriteArrayList(listOf(
    Kind("Pod", "pods", "v1", true), Kind("Service", "services", "v1", true), Kind("ConfigMap", "configmaps", "v1", true),
    Kind("Secret", "secrets", "v1", true), Kind("Event", "events", "v1", true), Kind("Namespace", "namespaces", "v1", false),
    Kind("Node", "nodes", "v1", false), Kind("Deployment", "deployments", "apps/v1", true), Kind("ReplicaSet", "replicasets", "apps/v1", true),
    Kind("StatefulSet", "statefulsets", "apps/v1", true), Kind("DaemonSet", "daemonsets", "apps/v1", true), Kind("Job", "jobs", "batch/v1", true),
    Kind("CronJob", "cronjobs", "batch/v1", true), Kind("Role", "roles", "rbac.authorization.k8s.io/v1", true),
    Kind("ClusterRole", "clusterroles", "rbac.authorization.k8s.io/v1", false),
    Kind("CustomResourceDefinition", "customresourcedefinitions", "apiextensions.k8s.io/v1", false)))

  /** The objects by kind, namespace and name; every change gets the next resource version. */
  private val objects = LinkedHashMap<Triple<Kind, String, String>, JsonObject>()
  private val logs = HashMap<Triple<String, String, String>, StringBuilder>()
  private val watchers = CopyOnWriteArrayList<Pair<Kind, LinkedBlockingQueue<String>>>()
  /** Every change, with its resource version, so that a watch from a version gets what came after it. */
  private val history = ArrayList<Triple<Long, Kind, String>>()
  private val lock = Object()
  private var resourceVersion = 0L

  private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
    executor = Executors.newCachedThreadPool { Thread(it, "api server").apply { isDaemon = true } }
    createContext("/") { exchange -> exchange.use { handle(it) } }
    start()
  }

  /** `http://127.0.0.1:port`. */
  val address: String get() = "http://" + server.address.hostString + ":" + server.address.port

  /** Creates or replaces an object given as JSON. */
  fun put(json: String): JsonObject = put(JsonParser.parseString(json).asJsonObject)

  fun put(obj: JsonObject): JsonObject {
    val kind = kindOf(obj.get("apiVersion")?.asString, obj.get("kind")?.asString) ?: error("Unknown kind of $obj")
    val metadata = obj.getAsJsonObject("metadata") ?: JsonObject().also { obj.add("metadata", it) }
    val namespace = if (kind.namespaced) metadata.get("namespace")?.asString ?: "default".also { metadata.addProperty("namespace", it) } else ""
    val name = metadata.get("name")?.asString ?: error("No name in $obj")
    synchronized(lock) {
      val existing = objects[Triple(kind, namespace, name)]
      metadata.addProperty("uid", existing?.getAsJsonObject("metadata")?.get("uid")?.asString ?: UUID.randomUUID().toString())
      if (!metadata.has("creationTimestamp")) metadata.addProperty("creationTimestamp", Instant.now().toString())
      metadata.addProperty("resourceVersion", (++resourceVersion).toString())
      objects[Triple(kind, namespace, name)] = obj
      if (kind.kind == "CustomResourceDefinition") defineCustomKind(obj)
      notify(kind, if (existing == null) "ADDED" else "MODIFIED", obj)
    }
    return obj
  }

  fun delete(kind: Kind, namespace: String, name: String): JsonObject? = synchronized(lock) {
    objects.remove(Triple(kind, namespace, name))?.also {
      it.getAsJsonObject("metadata").addProperty("resourceVersion", (++resourceVersion).toString())
      notify(kind, "DELETED", it)
    }
  }

  /** Adds output of a container of a pod; a log that follows it gets the text. */
  fun appendLog(namespace: String, pod: String, container: String, text: String) = synchronized(lock) {
    logs.getOrPut(Triple(namespace, pod, container)) { StringBuilder() }.append(text)
    lock.notifyAll()
  }

  /** Writes a kubeconfig whose context [context] (the current one) points at this server. */
  fun writeKubeconfig(path: Path, context: String = "stand-in", namespace: String = "default"): Path {
    Files.createDirectories(path.toAbsolutePath().parent)
    Files.writeString(path, """
      |apiVersion: v1
      |kind: Config
      |clusters:
      |- name: $context
      |  cluster:
      |    server: $address
      |users:
      |- name: $context
      |  user:
      |    token: stand-in
      |contexts:
      |- name: $context
      |  context:
      |    cluster: $context
      |    user: $context
      |    namespace: $namespace
      |current-context: $context
      |""".trimMargin())
    return path
  }

  override fun close() = server.stop(0)

  private fun kindOf(apiVersion: String?, kind: String?): Kind? = kinds.firstOrNull { it.kind == kind && it.groupVersion == apiVersion }

  private fun defineCustomKind(definition: JsonObject) {
    val spec = definition.getAsJsonObject("spec")
    val names = spec.getAsJsonObject("names")
    // Only the first served version becomes a kind, and deleting the definition leaves that kind
    // in place; the real server serves every served version and removes the resource along with
    // its definition.
    val version = spec.getAsJsonArray("versions").map { it.asJsonObject }.firstOrNull { it.get("served")?.asBoolean != false } ?: return
    val kind = Kind(names.get("kind").asString, names.get("plural").asString, spec.get("group").asString + "/" + version.get("name").asString,
                    spec.get("scope")?.asString == "Namespaced")
    if (kinds.none { it.plural == kind.plural && it.groupVersion == kind.groupVersion }) kinds += kind
  }

  private fun notify(kind: Kind, type: String, obj: JsonObject) {
    val event = JsonObject().apply { addProperty("type", type); add("object", obj.deepCopy()) }.toString()
    history += Triple(resourceVersion, kind, event)
    watchers.filter { it.first == kind }.forEach { it.second.offer(event) }
  }

  /** A request path: `/api/v1[/namespaces/ns]/plural[/name[/sub]]` or `/apis/group/version/...`. */
  private class Request(val kind: Kind?, val namespace: String?, val name: String?, val sub: String?)

  private fun parse(path: String): Request? {
    val parts = path.trim('/').split('/').filter { it.isNotEmpty() }
    val (groupVersion, rest) = when {
      parts.size >= 2 && parts[0] == "api" -> parts[1] to parts.drop(2)
      parts.size >= 3 && parts[0] == "apis" -> parts[1] + "/" + parts[2] to parts.drop(3)
      else -> return null
    }
    val (namespace, tail) = if (rest.size >= 3 && rest[0] == "namespaces") rest[1] to rest.drop(2) else null to rest
    if (tail.isEmpty()) return null
    val kind = kinds.firstOrNull { it.groupVersion == groupVersion && it.plural == tail[0] } ?: return Request(null, namespace, null, null)
    return Request(kind, namespace, tail.getOrNull(1), tail.getOrNull(2))
  }

  /**
   * Requests are never checked for credentials, so the kubeconfig token is ignored; a Kubernetes
   * API server authenticates each request.
   */
  private fun handle(exchange: HttpExchange) {
    // Only watch, resourceVersion, container and follow are read from the query; selectors such as
    // labelSelector and fieldSelector are ignored here, while the real server filters lists and
    // watches by them.
    val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
      .associate { URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8) }
    // This document lists only the collection paths, each with an empty body, whereas the real
    // /openapi/v2 carries full operations and definitions.
    if (exchange.requestURI.path == "/openapi/v2") return respond(exchange, 200, openApi())
    val request = parse(exchange.requestURI.path) ?: return status(exchange, 404, "NotFound", "the server could not find the requested resource")
    val kind = request.kind ?: return status(exchange, 404, "NotFound", "the server could not find the requested resource")
    val namespace = if (kind.namespaced) request.namespace else ""
    // Only GET, POST, PUT and DELETE are handled; PATCH, which the real server accepts, gets 405
    // here.
    when (exchange.requestMethod) {
      "GET" -> when {
        request.name == null && query["watch"] == "true" -> watch(exchange, kind, namespace, query["resourceVersion"]?.toLongOrNull())
        request.name == null -> respond(exchange, 200, list(kind, namespace).toString())
        request.sub == "log" -> log(exchange, namespace!!, request.name, query["container"], query["follow"] == "true")
        else -> find(kind, namespace, request.name)?.let { respond(exchange, 200, it.toString()) } ?: notFound(exchange, kind, request.name)
      }
      "POST" -> {
        val obj = body(exchange)
        if (kind.namespaced && !obj.getAsJsonObject("metadata").has("namespace")) obj.getAsJsonObject("metadata").addProperty("namespace", namespace)
        val name = obj.getAsJsonObject("metadata").get("name").asString
        if (find(kind, namespace ?: obj.getAsJsonObject("metadata").get("namespace")?.asString, name) != null)
          return status(exchange, 409, "AlreadyExists", "${kind.plural} \"$name\" already exists")
        respond(exchange, 201, put(obj).toString())
      }
      "PUT" -> {
        // The replacement is taken whatever resourceVersion it carries; the real server answers
        // 409 Conflict when that version is stale.
        find(kind, namespace, request.name!!) ?: return notFound(exchange, kind, request.name)
        val obj = body(exchange)
        if (kind.namespaced) obj.getAsJsonObject("metadata").addProperty("namespace", namespace)
        respond(exchange, 200, put(obj).toString())
      }
      "DELETE" -> delete(kind, namespace ?: "", request.name ?: "")?.let { respond(exchange, 200, it.toString()) } ?: notFound(exchange, kind, request.name)
      else -> status(exchange, 405, "MethodNotAllowed", exchange.requestMethod)
    }
  }

  private fun find(kind: Kind, namespace: String?, name: String): JsonObject? = synchronized(lock) { objects[Triple(kind, namespace ?: "", name)] }

  private fun list(kind: Kind, namespace: String?): JsonObject = synchronized(lock) {
    JsonObject().apply {
      addProperty("apiVersion", kind.groupVersion)
      addProperty("kind", kind.kind + "List")
      add("metadata", JsonObject().apply { addProperty("resourceVersion", resourceVersion.toString()) })
      add("items", JsonArray().apply {
        objects.filterKeys { it.first == kind && (namespace == null || it.second == namespace) }.values.forEach { add(it) }
      })
    }
  }

  /** The changes after [since] (without it, the objects as added), as lines of JSON events, until the client goes away. */
  private fun watch(exchange: HttpExchange, kind: Kind, namespace: String?, since: Long?) {
    val queue = LinkedBlockingQueue<String>()
    val watcher = kind to queue
    // The history is never trimmed, so an old resourceVersion still replays every change; the real
    // server answers 410 Gone once that version has been compacted away.
    synchronized(lock) {
      watchers += watcher
      if (since == null) objects.filterKeys { it.first == kind }.values.forEach {
        queue.offer(JsonObject().apply { addProperty("type", "ADDED"); add("object", it) }.toString())
      }
      else history.filter { it.first > since && it.second == kind }.forEach { queue.offer(it.third) }
    }
    exchange.responseHeaders.add("Content-Type", "application/json")
    exchange.sendResponseHeaders(200, 0)
    // The stream stays open until the client leaves, with no timeoutSeconds and no bookmark
    // events, unlike the real server.
    try {
      while (true) {
        val event = queue.poll(1, TimeUnit.SECONDS) ?: continue
        val obj = JsonParser.parseString(event).asJsonObject.getAsJsonObject("object")
        if (namespace != null && obj.getAsJsonObject("metadata").get("namespace")?.asString != namespace) continue
        exchange.responseBody.line(event)
      }
    }
    catch (_: Exception) {
      // the client went away
    }
    finally {
      watchers -= watcher
    }
  }

  private fun log(exchange: HttpExchange, namespace: String, pod: String, container: String?, follow: Boolean) {
    val podObject = find(kinds.first { it.kind == "Pod" }, namespace, pod) ?: return status(exchange, 404, "NotFound", "pods \"$pod\" not found")
    val name = container ?: podObject.getAsJsonObject("spec").getAsJsonArray("containers")[0].asJsonObject.get("name").asString
    val key = Triple(namespace, pod, name)
    exchange.sendResponseHeaders(200, 0)
    var sent = 0
    try {
      while (true) {
        val text = synchronized(lock) {
          val log = logs[key]?.toString().orEmpty()
          if (log.length == sent && follow && find(podObject.kindOf(), namespace, pod) != null) lock.wait(1000)
          logs[key]?.toString().orEmpty()
        }
        if (text.length > sent) {
          exchange.responseBody.write(text.substring(sent).toByteArray())
          exchange.responseBody.flush()
          sent = text.length
        }
        if (!follow || find(podObject.kindOf(), namespace, pod) == null) break
      }
    }
    catch (_: Exception) {
      // the client went away
    }
  }

  private fun JsonObject.kindOf(): Kind = kindOf(get("apiVersion")?.asString, get("kind")?.asString) ?: kinds.first { it.kind == "Pod" }

  /** The paths of the collections the server serves. */
  private fun openApi(): String = JsonObject().apply {
    addProperty("swagger", "2.0")
    add("paths", JsonObject().apply {
      kinds.forEach { kind ->
        val root = if ('/' in kind.groupVersion) "/apis/${kind.groupVersion}" else "/api/${kind.groupVersion}"
        add(root + (if (kind.namespaced) "/namespaces/{namespace}" else "") + "/" + kind.plural, JsonObject())
      }
    })
  }.toString()

  private fun body(exchange: HttpExchange): JsonObject = JsonParser.parseString(exchange.requestBody.readAllBytes().decodeToString()).asJsonObject

  private fun notFound(exchange: HttpExchange, kind: Kind, name: String?) = status(exchange, 404, "NotFound", "${kind.plural} \"$name\" not found")

  private fun status(exchange: HttpExchange, code: Int, reason: String, message: String) = respond(exchange, code, JsonObject().apply {
    addProperty("kind", "Status"); addProperty("apiVersion", "v1"); addProperty("status", "Failure")
    addProperty("message", message); addProperty("reason", reason); addProperty("code", code)
  }.toString())

  private fun respond(exchange: HttpExchange, code: Int, body: String) {
    val bytes = body.toByteArray()
    exchange.responseHeaders.add("Content-Type", "application/json")
    exchange.sendResponseHeaders(code, bytes.size.toLong())
    exchange.responseBody.write(bytes)
  }

  private fun OutputStream.line(text: String) {
    write((text + "\n").toByteArray())
    flush()
  }

  companion object {
    /**
     * Serves a cluster until the process is ended: `--kubeconfig <file>` is written to point at it, each other
     * argument is a YAML or JSON file of objects to hold, and `--port <n>` picks the port.
     */
    @JvmStatic
    fun main(args: Array<String>) {
      val kubeconfig = args.indexOf("--kubeconfig").takeIf { it >= 0 }?.let { Path.of(args[it + 1]) }
      val port = args.indexOf("--port").takeIf { it >= 0 }?.let { args[it + 1].toInt() } ?: 0
      val files = args.filterIndexed { i, arg -> !arg.startsWith("--") && (i == 0 || args[i - 1] !in setOf("--kubeconfig", "--port")) }
      val server = ApiServer(port)
      files.flatMap { Manifests.read(Files.readString(Path.of(it))) }.forEach { server.put(it) }
      kubeconfig?.let { server.writeKubeconfig(it) }
      println("Serving a cluster on ${server.address}" + (kubeconfig?.let { "; kubeconfig: $it" } ?: ""))
      Thread.currentThread().join()
    }
  }
}
