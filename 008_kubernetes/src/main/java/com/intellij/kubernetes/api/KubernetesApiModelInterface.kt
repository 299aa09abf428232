/*
 * Declares the contract of a per-context cluster model, which KubernetesApiModel implements. It
 * exposes the model's scope, connection state and namespace state, along with operations that
 * list, read and delete objects. Actions backed by a process return an exit code and hand the
 * process handler to a callback, while download actions write files. The interface also covers
 * per-entity watchers and their statistics, proxy connection and disconnection, and applying or
 * deleting files. It extends CheckedDisposable, so holders can check whether the model has already
 * been disposed.
 */
package com.intellij.kubernetes.api

import com.intellij.execution.process.ProcessHandler
import com.intellij.kubernetes.KubernetesWatchApiStatistics
import com.intellij.kubernetes.api.KubernetesApiModel.ClusterStatus
import com.intellij.kubernetes.logs.KubernetesContextLogInterface
import com.intellij.kubernetes.logs.pattern.matching.PatternMatchingModel
import com.intellij.kubernetes.telepresence.TelepresenceModelInterface
import com.intellij.kubernetes.util.KubernetesStateFlowWatcher
import com.intellij.kubernetes.util.WatchStatusChangedEvent
import com.intellij.kubernetes.view.execution.PortForwarding
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.CheckedDisposable
import com.intellij.openapi.vfs.VirtualFile
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject
import io.kubernetes.client.openapi.models.V1Deployment
import io.kubernetes.client.openapi.models.V1Namespace
import io.kubernetes.client.openapi.models.V1Pod
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
interface KubernetesApiModelInterface : CheckedDisposable {
  val coroutineScope: CoroutineScope
  val apiProvider: KubernetesApiProviderInterface
  val proxy: KubernetesProxyState
  val currentContextObject: Context
  fun getNamespaceForRequest(): String
  fun getNamespaceChangedFlow(): Flow<Unit>
  val telepresenceModel: TelepresenceModelInterface
  val knownNamespaces: Set<NamespaceLabel>
  fun getLogsToProcessPatterns(): Channel<KubernetesContextLogInterface>
  val logsPatterMatchingModel: PatternMatchingModel
  val project: Project

  /**
   * Starts NotConnected in KubernetesApiModel and changes only through connect and disconnect.
   */
  val clusterStatus: StateFlow<ClusterStatus>
  val currentContext: ContextLabel
  /**
   * The namespace requests are limited to, which may be the all-namespaces value that
   * isAllNamespaces checks for.
   */
  val namespace: NamespaceLabel
  val isValid: Boolean
  val errorMessage: String?
  val isConnected: Boolean
  val isAllNamespaces: Boolean

  /**
   * Throws when kubectl produces no list, rather than returning null.
   */
  suspend fun <T : KubernetesObject, L : KubernetesListObject> list(entity: KubernetesEntity<T, L>): L
  /**
   * With describe the text is kubectl's description; otherwise it is the object as YAML.
   */
  suspend fun <T : KubernetesObject> read(resource: T, entity: KubernetesEntity<T, *>, describe: Boolean = false): String
  suspend fun <T : KubernetesObject> delete(resource: T, entity: KubernetesEntity<T, *>): String

  /**
   * Returns the launched job, so callers can wait until the namespace is stored and namespaced
   * watchers have been restarted.
   */
  fun scheduleSetNamespace(namespace: NamespaceLabel): Job
  fun scheduleRefresh(): Job

  /**
   * The result is the exit code, or -1 when none is reported. onProcessReady receives the process
   * handler as soon as the process starts.
   */
  suspend fun streamPodLog(pod: V1Pod,
                           container: KubernetesContainerObject,
                           onProcessReady: (ProcessHandler) -> Unit): Int

  suspend fun downloadPodLog(pod: V1Pod,
                             container: KubernetesContainerObject,
                             logFilePath: Path)

  suspend fun attachPodConsole(pod: V1Pod,
                               container: KubernetesContainerObject,
                               onProcessReady: (ProcessHandler) -> Unit): Int

  suspend fun runPodShell(pod: V1Pod,
                          container: KubernetesContainerObject,
                          onProcessReady: (ProcessHandler) -> Unit): Int

  /**
   * Returns the flow uncollected, so port forwarding lasts as long as the caller keeps collecting
   * it.
   */
  fun forwardPortsToPod(portForwarding: PortForwarding): Flow<ProcessFlowEvent>

  suspend fun streamDeploymentLog(deployment: V1Deployment, onProcessReady: (ProcessHandler) -> Unit): Int
  suspend fun downloadDeploymentLog(deployment: V1Deployment, logFilePath: Path)
  suspend fun downloadCustomResourceDefinitions(path: Path)
  suspend fun downloadOpenApi(path: Path)

  /**
   * Repeated calls for the same entity return the same watcher.
   */
  fun <T : KubernetesObject, L : KubernetesListObject> getResource(entity: KubernetesEntity<T, L>): KubernetesStateFlowWatcher<T>
  fun asyncKnownNamespaces(): Deferred<List<V1Namespace>>
  val isSelectedAsCurrentCluster: Boolean
  fun getResourcesForManualUpdate(): List<KubernetesStateFlowWatcher<*>>
  fun getWatchApiUsageStatistic(): KubernetesWatchApiStatistics
  val isWatchingForSomeResource: Boolean
  fun emitWatchStatusUpdatedEvent(event: WatchStatusChangedEvent)
  /**
   * KubernetesApiModel never returns null here.
   */
  suspend fun getWatchingUpdatesFlow(): Flow<WatchStatusChangedEvent>?
  suspend fun tryConnectToCluster()
  /**
   * newStatus becomes the published status once watchers and the proxy have stopped.
   */
  suspend fun disconnectCluster(newStatus: ClusterStatus)
  fun scheduleApply(virtualFiles: List<VirtualFile>): Job
  fun scheduleDelete(virtualFiles: List<VirtualFile>): Job
  suspend fun refresh()
}
