/*
 * Presents one Kubernetes context to frontend code through KubernetesApiModelInterface. Nearly
 * every call goes straight to the backend model that KubernetesApiProvider holds for the same
 * context, and that model is looked up anew on each access. Only the cluster status and the
 * watch-update flow go through RemoteKubernetesApiModel, keyed by the project id and the context.
 * The namespace to show is held here. The coroutine scope created here carries the eager
 * cluster-status collection until dispose cancels it.
 */
package com.intellij.kubernetes.frontend

import com.intellij.execution.process.ProcessHandler
import com.intellij.kubernetes.KubernetesWatchApiStatistics
import com.intellij.kubernetes.api.Context
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.api.KubernetesApiProviderInterface
import com.intellij.kubernetes.api.KubectlException
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.api.KubernetesProxyState
import com.intellij.kubernetes.api.ProcessFlowEvent
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.logs.KubernetesContextLogInterface
import com.intellij.kubernetes.logs.pattern.matching.PatternMatchingModel
import com.intellij.kubernetes.splitApi.RemoteKubernetesApiModel
import com.intellij.kubernetes.telepresence.TelepresenceModelInterface
import com.intellij.kubernetes.util.KubernetesStateFlowWatcher
import com.intellij.kubernetes.util.WatchStatusChangedEvent
import com.intellij.kubernetes.view.execution.PortForwarding
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.project.projectId
import com.intellij.platform.util.coroutines.childScope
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
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive

/**
 * apiProvider supplies the project, validity and error message. currentContextObject keys both the
 * backend lookup and the remote queries, and neither is reassigned afterwards.
 */
class FrontendKubernetesApiModel(override val apiProvider: KubernetesApiProviderInterface,
                                 parentCoroutineScope: CoroutineScope,
                                 override val currentContextObject: Context) : KubernetesApiModelInterface {

    /**
     * This is a child of the caller's scope, so cancelling it in dispose stops only this model's
     * coroutines. Cancelling the parent also ends them and makes isDisposed report true.
     */
    override val coroutineScope: CoroutineScope = parentCoroutineScope.childScope("k8s.frontend.model")

    /**
     * The backend's model of this context. The calls that have no remote counterpart reach it
     * directly, as frontend and backend are one process here.
     */
    private val backend: KubernetesApiModelInterface
        get() = KubernetesApiProvider.getInstance(project).findModel(currentContextObject)
                ?: throw KubectlException("No backend model of ${currentContextObject.name}", null)

    /**
     * Starts as the context's current namespace. Being internal, code of the same module can
     * reassign it. namespace and isAllNamespaces read it on every access through
     * getNamespaceForRequest.
     */
    internal var namespaceForRequest: String = currentContextObject.currentNamespace

    // Mirrors the cluster status reported by the remote model for this project and context
    override val clusterStatus: StateFlow<KubernetesApiModel.ClusterStatus> = channelFlow<KubernetesApiModel.ClusterStatus> {
        // The remote model is obtained inside the flow, so this suspending lookup runs in the
        // collecting coroutine rather than in the constructor.
        val model = RemoteKubernetesApiModel.getInstanceAsync()
        // Collection starts at construction in this model's scope, because sharing is Eagerly.
        // Until the first status arrives the value is NotConnected, so isConnected reads false.
        // The collector is handed this producer scope to emit into.
        model.getClusterStatus(project.projectId(), currentContextObject).collect(FrontendKubernetesApiModelClusterStatusClosure1x1(this))
    }.stateIn(coroutineScope, SharingStarted.Eagerly, KubernetesApiModel.NotConnected)

    /**
     * Most members below delegate like this one. Because backend is a getter, any of these calls
     * throws KubectlException naming the context once the provider no longer has a model for it.
     */
    override fun <T : KubernetesObject, L : KubernetesListObject> getResource(entity: KubernetesEntity<T, L>): KubernetesStateFlowWatcher<T> {
        return backend.getResource(entity)
    }

    override val isWatchingForSomeResource: Boolean get() = backend.isWatchingForSomeResource

    override fun getWatchApiUsageStatistic(): KubernetesWatchApiStatistics {
        return backend.getWatchApiUsageStatistic()
    }

    override suspend fun <T : KubernetesObject, L : KubernetesListObject> list(entity: KubernetesEntity<T, L>): L {
        return backend.list(entity)
    }

    override suspend fun <T : KubernetesObject> read(resource: T, entity: KubernetesEntity<T, *>, describe: Boolean): String {
        return backend.read(resource, entity, describe)
    }

    override suspend fun <T : KubernetesObject> delete(resource: T, entity: KubernetesEntity<T, *>): String {
        return backend.delete(resource, entity)
    }

    override fun scheduleApply(virtualFiles: List<VirtualFile>): Job {
        return backend.scheduleApply(virtualFiles)
    }

    override fun scheduleDelete(virtualFiles: List<VirtualFile>): Job {
        return backend.scheduleDelete(virtualFiles)
    }

    override fun emitWatchStatusUpdatedEvent(event: WatchStatusChangedEvent) {
        backend.emitWatchStatusUpdatedEvent(event)
    }

    /**
     * Unlike the delegated members, this asks the remote model for the updates of this project and
     * context, and it may return null.
     */
    override suspend fun getWatchingUpdatesFlow(): Flow<WatchStatusChangedEvent>? {
        val model = RemoteKubernetesApiModel.getInstanceAsync()
        return model.getWatchingUpdatesFlow(project.projectId(), currentContextObject)
    }

    override fun scheduleSetNamespace(namespace: String): Job {
        return backend.scheduleSetNamespace(namespace)
    }

    override fun scheduleRefresh(): Job {
        return backend.scheduleRefresh()
    }

    override suspend fun tryConnectToCluster() {
        backend.tryConnectToCluster()
    }

    override suspend fun disconnectCluster(newStatus: KubernetesApiModel.ClusterStatus) {
        backend.disconnectCluster(newStatus)
    }

    override val isSelectedAsCurrentCluster: Boolean get() = backend.isSelectedAsCurrentCluster

    /**
     * The project comes from the provider, not from the backend, so reading it never triggers the
     * backend lookup. The backend getter itself depends on it.
     */
    override val project: Project get() = apiProvider.project

    override val currentContext: String get() = currentContextObject.name

    /**
     * The marker string stands for all namespaces and is replaced by its localized label for
     * display. For example, "default" is returned as is and isAllNamespaces is false, while the
     * marker yields the bundle text and isAllNamespaces is true.
     */
    override val namespace: String get() {
        return if (getNamespaceForRequest() == "Kubernetes.All.Namespaces.Label") KubernetesBundle.message("KubernetesNamespacedApiHelper.AllNamespaces.namespace")
        else getNamespaceForRequest()
    }

    override val isAllNamespaces: Boolean get() = getNamespaceForRequest() == "Kubernetes.All.Namespaces.Label"

    override suspend fun refresh() {
        backend.refresh()
    }

    override fun getResourcesForManualUpdate(): List<KubernetesStateFlowWatcher<*>> {
        return backend.getResourcesForManualUpdate()
    }

    /**
     * The namespace that the last namespace change of this context told.
     */
    override fun getNamespaceForRequest(): String = namespaceForRequest

    override val proxy: KubernetesProxyState get() = backend.proxy

    override val telepresenceModel: TelepresenceModelInterface get() = backend.telepresenceModel

    override val knownNamespaces: Set<String> get() = backend.knownNamespaces

    override fun asyncKnownNamespaces(): Deferred<List<V1Namespace>> {
        return backend.asyncKnownNamespaces()
    }

    override fun getLogsToProcessPatterns(): Channel<KubernetesContextLogInterface> {
        return backend.getLogsToProcessPatterns()
    }

    override val logsPatterMatchingModel: PatternMatchingModel get() = backend.logsPatterMatchingModel

    /**
     * Validity and error message come from the provider, so they stay readable even when no
     * backend model exists for the context.
     */
    override val isValid: Boolean get() = apiProvider.isValid

    override val errorMessage: String? get() = apiProvider.errorMessage

    /**
     * Only Connected gives true; any other status, including the initial NotConnected, gives
     * false.
     */
    override val isConnected: Boolean get() = clusterStatus.value == KubernetesApiModel.Connected

    /**
     * Built on the provider's context-changed flow. That flow first passes through a filter given
     * this model, then is collected by a handler given both this model and the producer scope.
     * Each collector of the returned flow starts its own upstream collection.
     */
    override fun getNamespaceChangedFlow(): Flow<Unit> = channelFlow {
        FrontendKubernetesApiModelNamespaceChangedFlowInvokeSuspendInlinedFilterClosure1x1(apiProvider.getContextChanged(), this@FrontendKubernetesApiModel)
            .collect(FrontendKubernetesApiModelNamespaceChangedFlowClosure1x2(this@FrontendKubernetesApiModel, this))
    }

    override suspend fun streamPodLog(pod: V1Pod, container: KubernetesContainerObject, onProcessReady: (ProcessHandler) -> Unit): Int {
        return backend.streamPodLog(pod, container, onProcessReady)
    }

    override suspend fun downloadPodLog(pod: V1Pod, container: KubernetesContainerObject, logFilePath: Path) {
        backend.downloadPodLog(pod, container, logFilePath)
    }

    override suspend fun attachPodConsole(pod: V1Pod, container: KubernetesContainerObject, onProcessReady: (ProcessHandler) -> Unit): Int {
        return backend.attachPodConsole(pod, container, onProcessReady)
    }

    override suspend fun runPodShell(pod: V1Pod, container: KubernetesContainerObject, onProcessReady: (ProcessHandler) -> Unit): Int {
        return backend.runPodShell(pod, container, onProcessReady)
    }

    override fun forwardPortsToPod(portForwarding: PortForwarding): Flow<ProcessFlowEvent> {
        return backend.forwardPortsToPod(portForwarding)
    }

    override suspend fun streamDeploymentLog(deployment: V1Deployment, onProcessReady: (ProcessHandler) -> Unit): Int {
        return backend.streamDeploymentLog(deployment, onProcessReady)
    }

    override suspend fun downloadDeploymentLog(deployment: V1Deployment, logFilePath: Path) {
        backend.downloadDeploymentLog(deployment, logFilePath)
    }

    override suspend fun downloadCustomResourceDefinitions(path: Path) {
        backend.downloadCustomResourceDefinitions(path)
    }

    override suspend fun downloadOpenApi(path: Path) {
        backend.downloadOpenApi(path)
    }

    /**
     * Cancels the scope, which ends the cluster status collection, while clusterStatus keeps its
     * last value. Calls delegated to backend do not use this scope, so cancelling it does not stop
     * them.
     */
    override fun dispose() {
        coroutineScope.cancel()
    }

    /**
     * Reports true once the scope is cancelled, whether by dispose or by the parent scope.
     */
    override fun isDisposed(): Boolean {
        return !coroutineScope.isActive
    }
}
