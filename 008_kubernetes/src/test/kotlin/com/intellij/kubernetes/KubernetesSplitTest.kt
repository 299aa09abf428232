/*
 * Checks state sharing between backend and frontend. A backend set's subscribe gives a stream of
 * events that a frontend set folds into its own stateFlow, first a snapshot and then each change.
 * The frontend provider builds models that follow the backend model's namespace and connection
 * status. Every check polls with waitFor, because the mirror applies events in the scope's
 * coroutines.
 */
package com.intellij.kubernetes

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.frontend.FrontendKubernetesApiProvider
import com.intellij.kubernetes.splitApi.BackendKubernetesSynchronizedStateSet
import com.intellij.kubernetes.splitApi.FrontendKubernetesSynchronizedStateSet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class KubernetesSplitTest : KubernetesTestCluster() {
  @Test
  fun `the frontend mirror of a backend set gets each addition, update, removal and the clearing`() {
    // SupervisorJob keeps one failing child from cancelling the others. The scope is cancelled at
    // the end to stop the mirror's collection.
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    val backend = BackendKubernetesSynchronizedStateSet<String>()
    backend.add("a")
    // a is added before subscribing, so it can only reach the mirror through the snapshot.
    val mirror = FrontendKubernetesSynchronizedStateSet(scope, backend.subscribe(scope))
    waitFor("the snapshot", { mirror.stateFlow.value }) { it == setOf("a") }
    backend.add("b")
    // update swaps b for c, so the mirror must end with a and c and no b.
    backend.update("b", "c")
    waitFor("the update", { mirror.stateFlow.value }) { it == setOf("a", "c") }
    backend.remove("a")
    waitFor("the removal", { mirror.stateFlow.value }) { it == setOf("c") }
    backend.clear()
    waitFor("the clearing", { mirror.stateFlow.value }) { it.isEmpty() }
    // The backend's own flow is empty too, not only the mirror's.
    assertEquals(emptySet<String>(), backend.stateFlow.value)
    scope.cancel()
  }

  @Test
  fun `a change made between subscribing and the mirror's start reaches the mirror`() {
    // unconfined: the backend hands the change on at once, before the mirror collects
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined)
    val backend = BackendKubernetesSynchronizedStateSet<String>()
    backend.add("a")
    // Subscribing happens before b is added, but the mirror only starts collecting afterwards. The
    // wait shows b is not lost in that gap.
    val events = backend.subscribe(scope)
    backend.add("b")
    val mirror = FrontendKubernetesSynchronizedStateSet(scope, events)
    waitFor("the change", { mirror.stateFlow.value }) { it == setOf("a", "b") }
    scope.cancel()
  }

  @Test
  fun `the frontend model follows the backend's cluster status and namespace through the remote calls`() {
    pod("web-1")
    val backendModel = model()
    val frontend = FrontendKubernetesApiProvider.getInstance(project)
    // Sets up the frontend provider. findModel is then polled, because the model for the context
    // can appear later.
    runBlocking { frontend.initIfNecessary() }
    val model = waitFor("the frontend model", { frontend.findModel(backendModel.currentContextObject) }) { it != null }!!
    // what the view does with each model: it follows its namespace
    val watching = model.coroutineScope.launch { model.getNamespaceChangedFlow().collect {} }
    assertEquals("default", model.getNamespaceForRequest())

    // The namespace is set on the backend model, and the frontend model sees it only after the
    // change comes through.
    backendModel.scheduleSetNamespace("staging")
    waitFor("the namespace", { model.getNamespaceForRequest() }) { it == "staging" }
    assertEquals("staging", model.namespace)

    // The connection is made on the backend, and Connected must then reach the frontend's
    // clusterStatus.
    runBlocking { backendModel.tryConnectToCluster() }
    waitFor("the cluster status", { model.clusterStatus.value }) { it == KubernetesApiModel.Connected }
    watching.cancel()
  }
}

/**
 * Checks which provider the proxy hands out under the system properties that mark a thin client.
 */
class KubernetesProviderProxyTest : KubernetesTestCluster() {
  @Test
  fun `the IDE itself gets the backend's provider, a thin client the frontend's`() {
    assertEquals(com.intellij.kubernetes.api.KubernetesApiProvider::class.java,
                 runBlocking { com.intellij.kubernetes.splitApi.KubernetesApiProviderProxy.getInstanceAsync(project) }.javaClass)
    // This prefix makes the lookup treat the process as a thin client. The finally block clears it
    // so later tests see a normal IDE.
    System.setProperty("idea.platform.prefix", "JetBrainsClient")
    try {
      assertEquals(FrontendKubernetesApiProvider::class.java,
                   runBlocking { com.intellij.kubernetes.splitApi.KubernetesApiProviderProxy.getInstanceAsync(project) }.javaClass)
    }
    finally {
      System.clearProperty("idea.platform.prefix")
    }
  }

  @Test
  fun `a thin client's view shows the models of the frontend's provider`() {
    // With the guest process kind, the context node must be built on a frontend model that is
    // still named after test-cluster.
    System.setProperty("intellij.frontend.process.kind", "guest")
    try {
      val holder = com.intellij.kubernetes.view.nodes.KubernetesServiceViewContributorServicesHolder.getInstance(project)
      val context = waitFor("the context node", { holder.services }) { it.isNotEmpty() }.single()
      assertEquals(com.intellij.kubernetes.frontend.FrontendKubernetesApiModel::class.java, context.apiModel.javaClass)
      assertEquals("test-cluster", context.apiModel.currentContext)
    }
    finally {
      System.clearProperty("intellij.frontend.process.kind")
    }
  }
}
