/*
 * Models one kubeconfig context and serves as the plugin's access point to it. Object operations
 * and process-backed actions are delegated to KubectlExecutor, using this context and the
 * namespace the model currently holds. For each entity, getResource lazily creates one
 * KubernetesStateFlowWatcher. The watchers list or watch that kind, and changing the namespace or
 * refreshing restarts them. tryConnectToCluster starts a kubectl proxy, reads the address it
 * serves on, and only then publishes Connected and starts the watchers. watch() streams over that
 * address. Downloaded pod logs pass through an unlimited channel to a coroutine that feeds each
 * line to the pattern-matching model. dispose() cancels the model's coroutine scope, and that
 * cancellation is also what isDisposed reports.
 */
package com.intellij.kubernetes.api

import com.intellij.execution.process.ProcessHandler
import com.intellij.kubernetes.KubernetesWatchApiStatistics
import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.logs.ILogSource
import com.intellij.kubernetes.logs.KubernetesContextLogInterface
import com.intellij.kubernetes.logs.pattern.matching.Drain
import com.intellij.kubernetes.logs.pattern.matching.PatternMatchingModel
import com.intellij.kubernetes.telepresence.TelepresenceModel
import com.intellij.kubernetes.telepresence.TelepresenceModelInterface
import com.intellij.kubernetes.util.KubernetesStateFlowWatcher
import com.intellij.kubernetes.util.WatchStatusChangedEvent
import com.intellij.kubernetes.view.execution.PortForwarding
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.kubernetes.view.notification.KubernetesNotificationManager
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.util.coroutines.childScope
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject
import io.kubernetes.client.openapi.models.V1Deployment
import io.kubernetes.client.openapi.models.V1Namespace
import io.kubernetes.client.openapi.models.V1Pod
import io.kubernetes.client.util.Watch
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.Serializable
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap

private val LOG = Logger.getInstance(KubernetesApiModel::class.java)

/**
 * The key under which a model interface is passed through the IDE's data context.
 */
val KUBERNETES_API_MODEL = DataKey.create<KubernetesApiModelInterface>("com.intellij.kubernetes.api.KubernetesApiModel")

/**
 * Same as isValid: the model is not disposed and its provider is valid.
 */
fun KubernetesApiModelInterface.getReady() = isValid

fun KubernetesApiModelInterface.getConsoleLoggerForModel(allowFocusIntersection: Boolean = true): LogHandlerPublisher =
  LogHandlerPublisher(this, allowFocusIntersection)

/**
 * Always allows focus intersection, the same as getConsoleLoggerForModel() with its default
 * argument.
 */
@Deprecated("Use regular function with parameter")
fun KubernetesApiModel.consoleLogger(): LogHandlerPublisher =
  LogHandlerPublisher(this, true)

/**
 * Pairs each element with the one before it. Example: initial 0 and flow 1, 2, 3 scan to (0,0),
 * (0,1), (1,2), (2,3), and drop(1) leaves (0,1), (1,2), (2,3).
 */
fun <T> Flow<T>.zipWithPrev(initialPrev: T): Flow<Pair<T, T>> =
  scan(initialPrev to initialPrev) { (_, prev), current ->
    prev to current
  }.drop(1)

/**
 * The model of one context of the project's kubeconfig: lists and watches its objects, runs the
 * commands on them through [KubectlExecutor], and connects to the cluster through a kubectl proxy,
 * over which the watches run. Without a connection each kind is read when asked for.
 */
class KubernetesApiModel(
  override val apiProvider: KubernetesApiProviderInterface,
  override val currentContextObject: Context,
  parentCoroutineScope: CoroutineScope,
) : KubernetesApiModelInterface {

  // The connection state published through clusterStatus. Only the tryConnectToCluster and
  // disconnectCluster paths move it.
  @Serializable
  sealed class ClusterStatus

  @Serializable
  data object Connected : ClusterStatus()

  @Serializable
  data object NotConnected : ClusterStatus()

  @Serializable
  data object FailedToConnect : ClusterStatus()

  /** A connection is being made, since [since] (epoch milliseconds). */
  @Serializable
  data class Connecting(val since: Long) : ClusterStatus()

  // A child of the parent scope, so cancelling the parent also ends the model, and isDisposed then
  // reports true.
  override val coroutineScope: CoroutineScope = parentCoroutineScope.childScope("k8s.model.${currentContextObject.name}")
  override val project: Project get() = apiProvider.project
  // Looked up from the project on each use rather than stored.
  private val executor: KubectlExecutor get() = KubectlExecutor.getInstance(project)

  // Its address is set only while a proxy has served and not been stopped; watch() refuses to run
  // without it.
  override val proxy: KubernetesProxyState = KubernetesProxyState()
  // Assigned only after the proxy has printed its address. A proxy that fails to start is
  // cancelled without ever being stored here.
  private var proxyJob: Job? = null
  private val connectionManager = KubernetesClusterConnectionManager()

  // Every model starts NotConnected, and isConnected compares against Connected.
  private val _clusterStatus = MutableStateFlow<ClusterStatus>(NotConnected)
  override val clusterStatus: StateFlow<ClusterStatus> = _clusterStatus.asStateFlow()

  // The extra buffer lets emit return without waiting on slow collectors until 16 signals are
  // queued.
  private val namespaceChanged = MutableSharedFlow<Unit>(extraBufferCapacity = 16)
  // Filled with tryEmit. Once 64 events are buffered for a slow collector, further events are
  // dropped rather than suspending the caller.
  private val watchStatusEvents = MutableSharedFlow<WatchStatusChangedEvent>(extraBufferCapacity = 64)
  // Holds at most one watcher per entity, because getResource creates them with computeIfAbsent.
  private val watchers = ConcurrentHashMap<KubernetesEntity<*, *>, KubernetesStateFlowWatcher<*>>()
  // Only asyncKnownNamespaces adds names, and nothing here removes any, so the set only grows.
  private val namespaces: MutableSet<NamespaceLabel> = ConcurrentHashMap.newKeySet()

  // Unlimited capacity means send never suspends downloadPodLog on slow pattern parsing.
  private val logsToProcess = Channel<KubernetesContextLogInterface>(Channel.UNLIMITED)
  override val logsPatterMatchingModel: PatternMatchingModel = Drain.DrainBuilder().build()
  override val telepresenceModel: TelepresenceModelInterface by lazy { TelepresenceModel(this) }

  // The loop ends when dispose closes the channel or the scope is cancelled.
  init {
    // Each log handed over is clustered into templates, one line at a time.
    coroutineScope.launch {
      for (log in logsToProcess) log.lines.forEach { logsPatterMatchingModel.parseLogMessage(it) }
    }
  }

  override fun getNamespaceForRequest(): String = currentContextObject.currentNamespace
  override fun getNamespaceChangedFlow(): Flow<Unit> = namespaceChanged
  override fun getLogsToProcessPatterns(): Channel<KubernetesContextLogInterface> = logsToProcess
  // Returns a sorted copy, so callers see a snapshot that is not changed by later additions.
  override val knownNamespaces: Set<NamespaceLabel> get() = namespaces.toSortedSet()

  override val currentContext: ContextLabel get() = currentContextObject.name
  override val namespace: NamespaceLabel get() = getNamespaceForRequest()
  override val isValid: Boolean get() = !isDisposed && apiProvider.isValid
  override val errorMessage: String? get() = apiProvider.errorMessage
  override val isConnected: Boolean get() = clusterStatus.value == Connected
  override val isAllNamespaces: Boolean get() = getNamespaceForRequest() == ALL_NAMESPACES_TOKEN
  // False when the provider is not a KubernetesApiProvider, since only that class exposes the
  // current context name.
  override val isSelectedAsCurrentCluster: Boolean
    get() = (apiProvider as? KubernetesApiProvider)?.currentContextName == currentContextObject.name

  /** The namespace a request on [entity] is limited to: null for all namespaces or a cluster-wide kind. */
  internal fun namespaceFor(entity: KubernetesEntity<*, *>): String? =
    if (!entity.isNamespaced || isAllNamespaces) null else getNamespaceForRequest()

  // A cluster-scoped kind or all namespaces gives null, which is sent as ALL_NAMESPACES_TOKEN. A
  // null list from kubectl becomes a KubectlException.
  override suspend fun <T : KubernetesObject, L : KubernetesListObject> list(entity: KubernetesEntity<T, L>): L =
    executor.list(currentContextObject, entity, namespaceFor(entity) ?: ALL_NAMESPACES_TOKEN)
    ?: throw KubectlException("No ${entity.plural} listed", null)

  // Throws if the resource has no name; the resource's own namespace is used, not the model's.
  override suspend fun <T : KubernetesObject> read(resource: T, entity: KubernetesEntity<T, *>, describe: Boolean): String =
    executor.read(currentContextObject, entity, resource.metadata.name!!, resource.metadata.namespace, describe)

  override suspend fun <T : KubernetesObject> delete(resource: T, entity: KubernetesEntity<T, *>): String =
    executor.delete(currentContextObject, entity, resource.metadata.name!!, resource.metadata.namespace)

  // The namespace is stored before the signal is emitted and the watchers restart, so both read
  // the new value through getNamespaceForRequest.
  override fun scheduleSetNamespace(namespace: NamespaceLabel): Job = coroutineScope.launch {
    currentContextObject.currentNamespace = namespace
    namespaceChanged.emit(Unit)
    // Every namespaced kind is read again for the new namespace.
    watchers.filterKeys { it.isNamespaced }.values.forEach { it.scheduleRestartWatching() }
  }

  override fun scheduleRefresh(): Job = coroutineScope.launch { refresh() }

  // Restarts every watcher, cluster-scoped kinds included, unlike a namespace change.
  override suspend fun refresh() {
    watchers.values.forEach { it.scheduleRestartWatching() }
  }

  // Follows the log until the process ends; the result is the process exit code, or -1 when none
  // is reported.
  override suspend fun streamPodLog(pod: V1Pod, container: KubernetesContainerObject, onProcessReady: (ProcessHandler) -> Unit): Int =
    runProcess(executor.podLogs(currentContextObject, pod.metadata!!.name!!, container.name, pod.metadata?.namespace, true), onProcessReady)

  // Reads the log once without following, writes it to the file, and queues its non-blank lines
  // for pattern matching. Deployment logs are not queued.
  override suspend fun downloadPodLog(pod: V1Pod, container: KubernetesContainerObject, logFilePath: Path) {
    val text = download(executor.podLogs(currentContextObject, pod.metadata!!.name!!, container.name, pod.metadata?.namespace, false), logFilePath)
    logsToProcess.send(KubernetesContextLog(currentContextObject, container, text.lines().filter { it.isNotBlank() }))
  }

  override suspend fun attachPodConsole(pod: V1Pod, container: KubernetesContainerObject, onProcessReady: (ProcessHandler) -> Unit): Int =
    runProcess(executor.console(currentContextObject, pod.metadata!!.name!!, container.name, pod.metadata?.namespace, false), onProcessReady)

  override suspend fun runPodShell(pod: V1Pod, container: KubernetesContainerObject, onProcessReady: (ProcessHandler) -> Unit): Int =
    runProcess(executor.console(currentContextObject, pod.metadata!!.name!!, container.name, pod.metadata?.namespace, true), onProcessReady)

  override fun forwardPortsToPod(portForwarding: PortForwarding): Flow<ProcessFlowEvent> =
    executor.portForward(currentContextObject, portForwarding.podName, portForwarding.namespace, portForwarding.ports)

  override suspend fun streamDeploymentLog(deployment: V1Deployment, onProcessReady: (ProcessHandler) -> Unit): Int =
    runProcess(executor.deploymentLogs(currentContextObject, deployment.metadata!!.name!!, deployment.metadata?.namespace, true), onProcessReady)

  override suspend fun downloadDeploymentLog(deployment: V1Deployment, logFilePath: Path) {
    download(executor.deploymentLogs(currentContextObject, deployment.metadata!!.name!!, deployment.metadata?.namespace, false), logFilePath)
  }

  // Chunks passed to onOutput are joined in order before the file is written.
  override suspend fun downloadCustomResourceDefinitions(path: Path) {
    val text = StringBuilder()
    executor.downloadCustomResourceDefinitions(currentContextObject) { text.append(it) }
    writeFile(path, text.toString())
  }

  override suspend fun downloadOpenApi(path: Path) {
    val text = StringBuilder()
    executor.downloadOpenApi(currentContextObject) { text.append(it) }
    writeFile(path, text.toString())
  }

  // Each OnCommandLine event's process handler goes to onProcessReady, so the caller can attach to
  // the process while waitExitCode waits for it. A null exit code becomes -1.
  private suspend fun runProcess(flow: Flow<ProcessFlowEvent>, onProcessReady: (ProcessHandler) -> Unit): Int =
    waitExitCode(flow.onEach { event -> (event as? ProcessFlowEvent.OnCommandLine)?.processHandler?.let(onProcessReady) }) ?: -1

  // The file is written only after the process has finished and stdOutOrThrow has returned; the
  // same text is also returned.
  private suspend fun download(flow: Flow<ProcessFlowEvent>, path: Path): String =
    ResultCollector().also { flow.collect(it) }.stdOutOrThrow.also { writeFile(path, it) }

  // Missing parent directories are created. Files.writeString replaces the content of an existing
  // file.
  private suspend fun writeFile(path: Path, text: String) = withContext(Dispatchers.IO) {
    Files.createDirectories(path.toAbsolutePath().parent)
    Files.writeString(path, text)
  }

  // The unchecked cast holds because each map key is the entity its watcher was created with.
  @Suppress("UNCHECKED_CAST")
  override fun <T : KubernetesObject, L : KubernetesListObject> getResource(entity: KubernetesEntity<T, L>): KubernetesStateFlowWatcher<T> =
    watchers.computeIfAbsent(entity) { KubernetesStateFlowWatcher(this, entity, coroutineScope) } as KubernetesStateFlowWatcher<T>

  /** The objects of [entity] and then their changes, read over the proxy until the stream ends. */
  internal suspend fun <T : KubernetesObject> watch(entity: KubernetesEntity<T, *>, resourceVersion: String?, events: SendChannel<Watch.Response<T>>) {
    // Fails at once when no proxy has served, so watchers started before connecting get a
    // ProxyRequiredException.
    val address = proxy.address ?: throw ProxyRequiredException("No proxy is running for ${currentContextObject.name}")
    connectionManager.watch(address, entity, namespaceFor(entity), resourceVersion, events)
  }

  // Namespaces without a name are skipped when names are added to the known set.
  override fun asyncKnownNamespaces(): Deferred<List<V1Namespace>> = coroutineScope.async {
    list(KubernetesEntity.Namespace).items.also { found -> namespaces.addAll(found.mapNotNull { it.metadata?.name }) }
  }

  override fun getResourcesForManualUpdate(): List<KubernetesStateFlowWatcher<*>> = watchers.values.filter { it.shouldPerformManualUpdate }

  // Reports how many watchers are actively watching, out of all watchers created.
  override fun getWatchApiUsageStatistic(): KubernetesWatchApiStatistics =
    KubernetesWatchApiStatistics(watchers.values.count { it.isWatching() }, watchers.size)

  override val isWatchingForSomeResource: Boolean get() = watchers.values.any { it.isWatching() }

  override fun emitWatchStatusUpdatedEvent(event: WatchStatusChangedEvent) {
    watchStatusEvents.tryEmit(event)
  }

  override suspend fun getWatchingUpdatesFlow(): Flow<WatchStatusChangedEvent> = watchStatusEvents

  /** Starts `kubectl proxy` and, once it serves, watches every kind asked for so far over it. */
  override suspend fun tryConnectToCluster() {
    // Returns early only when already Connected; the other states all start a new attempt.
    if (isConnected) return
    _clusterStatus.value = Connecting(System.currentTimeMillis())
    // Completed with the first address found in the proxy's standard output.
    val served = CompletableDeferred<String>()
    val job = coroutineScope.launch {
      val output = StringBuilder()
      try {
        executor.proxy(currentContextObject).collect { event ->
          if (event is ProcessFlowEvent.OnProcessOutput.OnStdOut) {
            // Output is gathered across chunks, so a line split over two events is still matched.
            // Completing an already completed deferred has no effect, so later matches are
            // ignored.
            output.append(event.processEvent.text)
            PROXY_ADDRESS.find(output)?.let { served.complete(it.groupValues[1]) }
          }
        }
      } finally {
        // A proxy that ends on its own after it has served leaves the model disconnected.
        if (!served.completeExceptionally(KubectlException("kubectl proxy ended: ${output.toString().trim()}", null)) && isActive) {
          // Runs only when completeExceptionally returned false, meaning an address had already
          // been delivered, and this coroutine was not cancelled. A cancel from disconnectCluster
          // or from the failure path below skips it, because those set the status themselves.
          watchers.values.forEach { it.stopWatching() }
          proxyJob = null
          proxy.address = null
          _clusterStatus.value = NotConnected
        }
      }
    }
    // Fails if the proxy takes longer than 30 seconds to serve or ends before serving.
    val address = runCatching { withTimeout(PROXY_START_TIMEOUT_MS) { served.await() } }
    if (address.isFailure) {
      // Cancels the collecting coroutine, so a proxy that started late is not left running.
      job.cancel()
      _clusterStatus.value = FailedToConnect
      logger<KubernetesApiModel>().warn("Failed to connect to ${currentContextObject.name}", address.exceptionOrNull())
      return
    }
    // The job and address are stored before Connected is published and the watchers start, because
    // watch() reads proxy.address and throws without it.
    proxyJob = job
    proxy.address = address.getOrThrow()
    _clusterStatus.value = Connected
    watchers.values.forEach { it.scheduleStartWatchingIfAllowed() }
  }

  // Watchers stop first, so none keeps reading from the proxy that is about to go away.
  // cancelAndJoin then waits for the proxy coroutine, whose cleanup is skipped because it was
  // cancelled.
  override suspend fun disconnectCluster(newStatus: ClusterStatus) {
    watchers.values.forEach { it.stopWatching() }
    proxyJob?.cancelAndJoin()
    proxyJob = null
    proxy.address = null
    _clusterStatus.value = newStatus
  }

  override fun scheduleApply(virtualFiles: List<VirtualFile>): Job = scheduleFilesCommand(virtualFiles) { files, namespace ->
    executor.apply(currentContextObject, files, namespace)
  }

  override fun scheduleDelete(virtualFiles: List<VirtualFile>): Job = scheduleFilesCommand(virtualFiles) { files, namespace ->
    executor.deleteFiles(currentContextObject, files, namespace)
  }

  /**
   * Runs a command on the files (written to disk first where they are only in memory); the objects
   * go to the namespace the files name, else to the model's namespace. The result is reported.
   */
  private fun scheduleFilesCommand(virtualFiles: List<VirtualFile>, command: suspend (List<Path>, String?) -> String): Job =
    coroutineScope.launch(KubernetesNotificationManager.getInstance(project).exceptionHandler) {
      val paths = withContext(Dispatchers.IO) {
        // Files that are not in the local file system are copied to temporary files named
        // "k8s-…-<name>", so kubectl can read them from disk.
        virtualFiles.map { file ->
          if (file.isInLocalFileSystem()) file.toNioPath()
          else Files.createTempFile("k8s-", "-" + file.name).also { Files.write(it, file.contentsToByteArray()) }
        }
      }
      // A namespace named by the files wins unless it is "default". Example: files declaring "dev"
      // give "dev", while "default" or none gives the model's namespace.
      val namespace = extractNamespaceFromFiles(paths).takeIf { it != "default" } ?: getNamespaceForRequest()
      val result = command(paths, namespace)
      KubernetesNotificationManager.getInstance(project).reportWarning(result)
      if (KubernetesApiGlobalSettings.getInstance().refreshResourcesAfterActionConfig) refresh()
    }

  // Counts as local only when the local file system resolves this file's path back to the same
  // VirtualFile.
  private fun VirtualFile.isInLocalFileSystem(): Boolean = LocalFileSystem.getInstance().findFileByPath(path) == this

  // Cancelling the scope ends the proxy, the watchers' coroutines and the log loop. After the
  // close, sending more logs fails.
  override fun dispose() {
    coroutineScope.cancel()
    logsToProcess.close()
  }

  // Also true when the parent scope has been cancelled.
  override fun isDisposed(): Boolean = !coroutineScope.isActive

  override fun toString(): String = "KubernetesApiModel(${currentContextObject.name})"

  private companion object {
    val PROXY_ADDRESS = Regex("Starting to serve on (\\S+)")
    const val PROXY_START_TIMEOUT_MS = 30_000L
  }
}

/** A log of [source] read from the cluster of [context], as lines. */
class KubernetesContextLog(override val context: Context, override val source: ILogSource, override val lines: List<String>) :
  KubernetesContextLogInterface

/** The kubectl proxy of a model: the address it serves on, while it runs. */
class KubernetesProxyState {
  /**
   * Written by the connect and disconnect coroutines and read by watch() on other threads.
   */
  @Volatile
  var address: String? = null
  val proxyIsRunning: Boolean get() = address != null
}
