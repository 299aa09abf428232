// Stand-in for the kubectl program: runs the commands that the parts use against the API server that the
// kubeconfig's context names (get, describe, delete, apply, logs, attach, exec, port-forward, proxy).
package kubernetes.cluster

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.Executors
import kotlin.concurrent.thread
import kotlin.system.exitProcess
import org.yaml.snakeyaml.LoaderOptions
import org.yaml.snakeyaml.Yaml
import org.yaml.snakeyaml.constructor.SafeConstructor

class Kubectl(private val args: List<String>) {
  private val flags = LinkedHashMap<String, String>()
  private val words = ArrayList<String>()
  private val command: List<String>
  private val client = HttpClient.newHttpClient()

  init {
    val dash = args.indexOf("--").takeIf { it >= 0 } ?: args.size
    command = args.drop(dash + 1)
    // -f always means --filename here, whereas kubectl logs reads -f as --follow; -i, -t and -it
    // are not known short flags, and -it is kept as a word.
    val shortFlags = mapOf("-n" to "namespace", "-o" to "output", "-c" to "container", "-f" to "filename", "-A" to "all-namespaces")
    var i = 0
    while (i < dash) {
      val arg = args[i]
      when {
        arg.startsWith("--") && '=' in arg -> flags[arg.substring(2).substringBefore('=')] = arg.substringAfter('=')
        arg == "-A" || arg == "--all-namespaces" -> flags["all-namespaces"] = "true"
        arg.startsWith("--") && arg in setOf("--stdin", "--tty", "--follow") -> flags[arg.substring(2)] = "true"
        arg.startsWith("--") -> flags[arg.substring(2)] = args[++i]
        arg in shortFlags -> flags[shortFlags.getValue(arg)] = args[++i]
        arg.startsWith("-") && arg.length > 2 && arg.substring(0, 2) in shortFlags -> flags[shortFlags.getValue(arg.substring(0, 2))] = arg.substring(2)
        else -> words += arg
      }
      i++
    }
  }

  /** The server and namespace of the kubeconfig's context. */
  private val kubeconfig: Map<*, *> by lazy {
    // KUBECONFIG is read as one path here; kubectl treats it as a list of files, split by the path
    // separator, and merges them.
    val path = flags["kubeconfig"] ?: System.getenv("KUBECONFIG") ?: Path.of(System.getProperty("user.home"), ".kube", "config").toString()
    Yaml(SafeConstructor(LoaderOptions())).load<Map<*, *>>(Files.readString(Path.of(path)))
  }
  private val context: Map<*, *> by lazy {
    val name = flags["context"] ?: kubeconfig["current-context"]
    (kubeconfig["contexts"] as List<*>).map { it as Map<*, *> }.firstOrNull { it["name"] == name }?.get("context") as? Map<*, *>
    ?: fail("error: context \"$name\" does not exist")
  }
  private val server: String by lazy {
    ((kubeconfig["clusters"] as List<*>).map { it as Map<*, *> }.first { it["name"] == context["cluster"] }["cluster"] as Map<*, *>)["server"] as String
  }
  private val namespace: String get() = flags["namespace"] ?: context["namespace"] as? String ?: "default"
  private val allNamespaces: Boolean get() = flags["all-namespaces"] == "true"

  /** The kinds the server serves, from its OpenAPI paths: plural, group/version and whether namespaced. */
  private val kinds: List<Kind> by lazy {
    JsonParser.parseString(get("/openapi/v2")).asJsonObject.getAsJsonObject("paths").keySet().map { path ->
      val parts = path.trim('/').split('/')
      val groupVersion = if (parts[0] == "api") parts[1] else parts[1] + "/" + parts[2]
      Kind("", parts.last(), groupVersion, "{namespace}" in path)
    }
  }

  /** `pods`, `pod`, `po`-less plural names, `deployments.apps` and `Deployment` all name a kind. */
  private fun kind(name: String): Kind {
    // A name becomes plural only by an added s, so short names such as po or deploy are not found;
    // kubectl resolves short and singular names from discovery.
    val plural = name.substringBefore('.').lowercase().let { if (it.endsWith("s")) it else it + "s" }
    val group = name.substringAfter('.', "")
    return kinds.firstOrNull { it.plural == plural && (group.isEmpty() || it.groupVersion.startsWith("$group/")) }
           ?: fail("error: the server doesn't have a resource type \"$name\"")
  }

  private fun collectionPath(kind: Kind, namespace: String?): String =
    (if ('/' in kind.groupVersion) "/apis/${kind.groupVersion}" else "/api/${kind.groupVersion}") +
    (if (kind.namespaced && namespace != null) "/namespaces/$namespace" else "") + "/" + kind.plural

  fun run() {
    when (words.firstOrNull()) {
      "get" -> if (flags.containsKey("raw")) print(get(flags.getValue("raw"))) else get()
      "describe" -> describe()
      "delete" -> if (flags.containsKey("filename")) files().forEach { deleteObject(it) } else objectArgument().let { (kind, name) -> delete(kind, name) }
      "apply" -> files().forEach { apply(it) }
      "logs" -> logs()
      "attach" -> attach()
      "exec" -> exec()
      "port-forward" -> portForward()
      "proxy" -> proxy()
      else -> fail("error: unknown command \"${words.firstOrNull()}\"")
    }
  }

  private fun objectArgument(): Pair<Kind, String> {
    val target = words.getOrNull(1) ?: fail("error: you must specify the type of resource")
    return if ('/' in target) kind(target.substringBefore('/')) to target.substringAfter('/')
    else kind(target) to (words.getOrNull(2) ?: fail("error: resource name may not be empty"))
  }

  private fun get() {
    val target = words.getOrNull(1) ?: fail("error: you must specify the type of resource to get")
    val named = '/' in target || words.size > 2
    val text = if (named) objectArgument().let { (kind, name) -> get(collectionPath(kind, namespace) + "/" + name) }
    else kind(target).let { get(collectionPath(it, if (allNamespaces) null else namespace)) }
    val obj = JsonParser.parseString(text).asJsonObject
    when (flags["output"]) {
      "json" -> println(text)
      "yaml" -> print(Manifests.toYaml(obj))
      "name" -> items(obj).forEach { println(it.get("kind").asString.lowercase() + "/" + name(it)) }
      else -> {
        // kubectl prints a table with columns for each kind, such as READY, STATUS and AGE for
        // pods; this prints names only.
        println("NAME")
        items(obj).forEach { println(name(it)) }
      }
    }
  }

  private fun items(obj: JsonObject): List<JsonObject> = if (obj.has("items")) obj.getAsJsonArray("items").map { it.asJsonObject } else listOf(obj)

  private fun name(obj: JsonObject): String = obj.getAsJsonObject("metadata").get("name").asString

  private fun describe() {
    val (kind, name) = objectArgument()
    val obj = JsonParser.parseString(get(collectionPath(kind, namespace) + "/" + name)).asJsonObject
    val metadata = obj.getAsJsonObject("metadata")
    println("Name:         " + metadata.get("name").asString)
    metadata.get("namespace")?.let { println("Namespace:    " + it.asString) }
    println("Kind:         " + obj.get("kind").asString)
    // kubectl describe prints a formatted view with related events; this prints the object's
    // remaining fields as YAML.
    print(Manifests.toYaml(obj.deepCopy().apply { remove("metadata"); remove("kind"); remove("apiVersion") }))
  }

  private fun delete(kind: Kind, name: String) {
    request("DELETE", collectionPath(kind, namespace) + "/" + name)
    println("${kind.plural.removeSuffix("s")} \"$name\" deleted")
  }

  private fun files(): List<JsonObject> = Manifests.read(Files.readString(Path.of(flags["filename"] ?: fail("error: must specify --filename"))))

  private fun kindOf(obj: JsonObject): Kind =
    kinds.firstOrNull { it.groupVersion == obj.get("apiVersion").asString && it.plural == obj.get("kind").asString.lowercase() + "s" }
    ?: kind(obj.get("kind").asString)

  private fun namespaceOf(obj: JsonObject): String = obj.getAsJsonObject("metadata").get("namespace")?.asString ?: namespace

  private fun apply(obj: JsonObject) {
    val kind = kindOf(obj)
    val path = collectionPath(kind, namespaceOf(obj))
    val exists = request("GET", path + "/" + name(obj), allowMissing = true) != null
    // kubectl apply patches with a three-way merge against the last-applied annotation; here the
    // object is replaced whole by PUT or created by POST.
    if (exists) request("PUT", path + "/" + name(obj), obj.toString()) else request("POST", path, obj.toString())
    println("${obj.get("kind").asString.lowercase()}/${name(obj)} ${if (exists) "configured" else "created"}")
  }

  private fun deleteObject(obj: JsonObject) {
    val kind = kindOf(obj)
    request("DELETE", collectionPath(kind, namespaceOf(obj)) + "/" + name(obj))
    println("${obj.get("kind").asString.lowercase()} \"${name(obj)}\" deleted")
  }

  /** The pod a log is read from: the named one, or the first pod that a deployment's selector matches. */
  private fun logPod(target: String): String {
    if (!target.startsWith("deployments/") && !target.startsWith("deployment/")) return target.substringAfter("pods/")
    val deployment = JsonParser.parseString(get(collectionPath(kind("deployments.apps"), namespace) + "/" + target.substringAfter('/'))).asJsonObject
    val labels = deployment.getAsJsonObject("spec").getAsJsonObject("selector").getAsJsonObject("matchLabels").entrySet().associate { it.key to it.value.asString }
    val pods = JsonParser.parseString(get(collectionPath(kind("pods"), namespace))).asJsonObject.getAsJsonArray("items").map { it.asJsonObject }
    return pods.firstOrNull { pod ->
      val podLabels = pod.getAsJsonObject("metadata").getAsJsonObject("labels")
      labels.all { (key, value) -> podLabels?.get(key)?.asString == value }
    }?.let { name(it) } ?: fail("error: no pods of $target found")
  }

  private fun logs() {
    val pod = logPod(words.getOrNull(1) ?: fail("error: expected a pod"))
    val query = listOfNotNull(flags["container"]?.let { "container=$it" }, if (flags["follow"] == "true") "follow=true" else null).joinToString("&")
    stream(collectionPath(kind("pods"), namespace) + "/" + pod + "/log" + (if (query.isEmpty()) "" else "?$query"))
  }

  /** The container's output as it comes; input is not carried, as no container process runs here. */
  private fun attach() {
    val pod = words.getOrNull(1)?.substringAfter("pods/") ?: fail("error: expected a pod")
    stream(collectionPath(kind("pods"), namespace) + "/" + pod + "/log?follow=true" + (flags["container"]?.let { "&container=$it" } ?: ""))
  }

  /** The command runs on this machine, in a folder of its own: the stand-in's containers are this machine. */
  private fun exec() {
    val pod = words.getOrNull(1)?.substringAfter("pods/") ?: fail("error: expected a pod")
    get(collectionPath(kind("pods"), namespace) + "/" + pod)
    val folder = Files.createDirectories(Path.of(System.getProperty("java.io.tmpdir"), "kubectl-exec", namespace, pod, flags["container"] ?: "main"))
    val process = ProcessBuilder(command.ifEmpty { listOf("sh") }).directory(folder.toFile()).inheritIO().start()
    exitProcess(process.waitFor())
  }

  /** Each connection to a local port is carried to the pod's port, on this machine. */
  private fun portForward() {
    val pod = words.getOrNull(1)?.substringAfter("pods/")?.substringAfter("pod/") ?: fail("error: expected a pod")
    get(collectionPath(kind("pods"), namespace) + "/" + pod)
    words.drop(2).forEach { mapping ->
      val remote = mapping.substringAfter(':').toInt()
      val server = ServerSocket(mapping.substringBefore(':').ifEmpty { "0" }.toInt(), 50, InetAddress.getLoopbackAddress())
      println("Forwarding from 127.0.0.1:${server.localPort} -> $remote")
      System.out.flush()
      thread(isDaemon = false) {
        while (true) {
          val local = server.accept()
          thread { Socket(InetAddress.getLoopbackAddress(), remote).use { target -> pipe(local, target) } }
        }
      }
    }
  }

  private fun pipe(a: Socket, b: Socket) {
    val t = thread { runCatching { a.getInputStream().copyTo(b.getOutputStream()) }; runCatching { b.shutdownOutput() } }
    runCatching { b.getInputStream().copyTo(a.getOutputStream()) }
    t.join()
    a.close()
  }

  /** Serves the cluster's API on a local port, passing each request on to the server. */
  private fun proxy() {
    val proxy = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), flags["port"]?.toInt() ?: 8001), 0)
    proxy.executor = Executors.newCachedThreadPool()
    proxy.createContext("/") { exchange ->
      exchange.use {
        val body = exchange.requestBody.readAllBytes()
        val request = HttpRequest.newBuilder(URI(server + exchange.requestURI.toString()))
          .method(exchange.requestMethod, if (body.isEmpty()) HttpRequest.BodyPublishers.noBody() else HttpRequest.BodyPublishers.ofByteArray(body))
          .apply { exchange.requestHeaders["Content-Type"]?.firstOrNull()?.let { header("Content-Type", it) } }.build()
        val response = client.send(request, HttpResponse.BodyHandlers.ofInputStream())
        exchange.responseHeaders.add("Content-Type", response.headers().firstValue("Content-Type").orElse("application/json"))
        exchange.sendResponseHeaders(response.statusCode(), 0)
        response.body().use { copyFlushing(it, exchange.responseBody) }
      }
    }
    proxy.start()
    println("Starting to serve on 127.0.0.1:${proxy.address.port}")
    System.out.flush()
  }

  private fun copyFlushing(input: InputStream, output: OutputStream) {
    val buffer = ByteArray(8192)
    while (true) {
      val read = input.read(buffer)
      if (read < 0) break
      output.write(buffer, 0, read)
      output.flush()
    }
  }

  private fun get(path: String): String = request("GET", path)!!

  private fun request(method: String, path: String, body: String? = null, allowMissing: Boolean = false): String? {
    val request = HttpRequest.newBuilder(URI(server + path))
      .method(method, body?.let { HttpRequest.BodyPublishers.ofString(it) } ?: HttpRequest.BodyPublishers.noBody())
      .header("Content-Type", "application/json").build()
    val response = client.send(request, HttpResponse.BodyHandlers.ofString())
    if (response.statusCode() == 404 && allowMissing) return null
    if (response.statusCode() >= 400) {
      // kubectl names the reason, as in Error from server (NotFound), where this shows the numeric
      // status code.
      val message = runCatching { JsonParser.parseString(response.body()).asJsonObject.get("message").asString }.getOrDefault(response.body())
      fail("Error from server (${response.statusCode()}): $message")
    }
    return response.body()
  }

  private fun stream(path: String) {
    val response = client.send(HttpRequest.newBuilder(URI(server + path)).build(), HttpResponse.BodyHandlers.ofInputStream())
    if (response.statusCode() >= 400) fail("Error from server (${response.statusCode()}): " + response.body().readAllBytes().decodeToString())
    response.body().use { copyFlushing(it, System.out) }
  }

  private fun fail(message: String): Nothing {
    System.err.println(message)
    exitProcess(1)
  }

  companion object {
    @JvmStatic
    fun main(args: Array<String>) = Kubectl(args.toList()).run()
  }
}
