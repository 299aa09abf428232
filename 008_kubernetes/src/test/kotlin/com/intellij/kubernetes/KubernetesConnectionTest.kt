/*
 * Tests connecting the Kubernetes model to a test cluster, the watches kept while connected, and
 * the namespace actions. One test drives the connect action through connection and disconnection.
 * Others make the kubectl listing fail and then succeed, end the proxy process and reconnect, and
 * switch namespaces. The last checks the namespace group built without cluster data. Each action
 * runs with an event built by the helper, whose data context serves the project and a fresh model.
 */
package com.intellij.kubernetes

import com.intellij.kubernetes.api.KUBERNETES_API_MODEL
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.util.WatchFailed
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files
import java.nio.file.Path

class KubernetesConnectionTest : KubernetesTestCluster() {
  private fun event(vararg data: Pair<String, Any>): AnActionEvent {
    // Entries passed in come after the defaults in mapOf, so one with the same key name replaces
    // the project or model entry.
    val values = mapOf(CommonDataKeys.PROJECT.name to project, KUBERNETES_API_MODEL.name to model(), *data)
    // The data context looks values up by the data key's name, giving null for any other key.
    return AnActionEvent(DataContext { values[it] }, Presentation(), "ServicesToolbar")
  }

  @Test
  fun `connecting starts the proxy and the watches, which see new objects, until disconnected`() {
    pod("web-1")
    val model = model()
    val pods = model.getResource(KubernetesEntity.Pod)
    // Loads the pods once before connecting, so web-1 is already in the resource when the watch
    // starts.
    runBlocking { pods.getValueOrEmptyList() }
    val connect = ActionManager.getInstance().getAction("Kubernetes.ConnectCluster")

    connect.actionPerformed(event())
    waitFor("the connection", { model.clusterStatus.value }) { it == KubernetesApiModel.Connected }
    assertTrue(model.proxy.proxyIsRunning)
    assertTrue(model.currentContext in KubernetesApiGlobalSettings.getInstance().connectedClusters)
    // The watch must be running before web-2 is created, so that the pod reaches the list through
    // the watch.
    waitFor("the watch", { pods.isWatching() }) { it }

    pod("web-2")
    assertEquals(listOf("web-1", "web-2"), waitFor("the watched pods", { pods.value.map { it.metadata!!.name } }) { it.size == 2 })
    // Deletes web-1 on the server side; the wait below expects the watch to report the removal as
    // well.
    server.delete(kubernetes.cluster.Kind("Pod", "pods", "v1", true), "default", "web-1")
    waitFor("the deleted pod gone", { pods.value.map { it.metadata!!.name } }) { it == listOf("web-2") }

    val update = event()
    // The same action toggles: update shows "Disconnect" while connected, and performing it then
    // disconnects.
    connect.update(update)
    assertEquals("Disconnect", update.presentation.text)
    connect.actionPerformed(update)
    waitFor("the disconnection", { model.clusterStatus.value }) { it == KubernetesApiModel.NotConnected }
    assertFalse(model.proxy.proxyIsRunning)
    assertFalse(pods.isWatching())
    connect.update(update)
    assertEquals("Connect", update.presentation.text)
  }

  @Test
  fun `a watch whose listing fails tries again, and sees new objects once kubectl answers`() {
    pod("web-1")
    val model = model()
    val pods = model.getResource(KubernetesEntity.Pod)
    runBlocking { model.tryConnectToCluster() }
    waitFor("the watch", { pods.value.map { it.metadata!!.name } }) { it == listOf("web-1") }
    val kubectl = KubernetesApiGlobalSettings.getInstance().kubectlPath
    // Points kubectl at a path holding no program so the next listing fails; the original path is
    // kept to be restored.
    KubernetesApiGlobalSettings.getInstance().kubectlPath = dir.resolve("bin/missing").toString()
    // Restarting picks up the broken path, and the wait below expects the watch to stop with
    // WatchFailed.
    pods.scheduleRestartWatching()
    waitFor("the failed listing", { pods.watchStoppedReasonFlow.value }) { it is WatchFailed }
    // The path is restored before web-2 is created, and the retried listing is expected to find
    // both pods.
    KubernetesApiGlobalSettings.getInstance().kubectlPath = kubectl
    pod("web-2")
    waitFor("the pods listed again", { pods.value.map { it.metadata!!.name } }) { it == listOf("web-1", "web-2") }
    assertTrue(pods.isWatching())
  }

  @Test
  fun `a kubectl proxy that ends leaves the model not connected, and connecting starts a new one`() {
    val model = model()
    runBlocking { model.tryConnectToCluster() }
    assertTrue(model.isConnected)
    // the stand-in kubectl's proxy process, found by its command line
    ProcessHandle.current().descendants().filter { "\u0000proxy\u0000" in Files.readString(Path.of("/proc/${it.pid()}/cmdline")) }.forEach { it.destroy() }
    waitFor("the disconnection", { model.clusterStatus.value }) { it == KubernetesApiModel.NotConnected }
    assertFalse(model.proxy.proxyIsRunning)
    // A fresh connect must start a new proxy after the old one ended.
    runBlocking { model.tryConnectToCluster() }
    assertTrue(model.isConnected)
  }

  @Test
  fun `choosing a namespace lists the pods of that namespace`() {
    pod("web-1")
    pod("db-0", namespace = "staging")
    val model = model()
    val pods = model.getResource(KubernetesEntity.Pod)
    runBlocking { pods.getValueOrEmptyList() }
    // At first only web-1 is listed; db-0 lives in staging, outside the model's starting
    // namespace.
    assertEquals(listOf("web-1"), pods.value.map { it.metadata!!.name })

    val choose = com.intellij.kubernetes.view.ui.actions.KubernetesNamespaceAction("staging")
    choose.setSelected(event(), true)
    waitFor("the pods of staging", { pods.value.map { it.metadata!!.name } }) { it == listOf("db-0") }
    assertTrue(choose.isSelected(event()))

    ActionManager.getInstance().getAction("Kubernetes.AllNamespaces").actionPerformed(event())
    // Sorted because pods from several namespaces may come in any order.
    waitFor("the pods of all namespaces", { pods.value.map { it.metadata!!.name!! }.sorted() }) { it == listOf("db-0", "web-1") }
    assertTrue(model.isAllNamespaces)
  }

  @Test
  fun `the namespaces offered when the cluster could not be read hold the model's own`() {
    val model = model()
    val group = com.intellij.kubernetes.view.ui.actions.NamespacesGroup()
    val event = event()
    // update must run first: it records the model's namespace, which updateChildren adds when
    // fromCluster is false.
    group.update(event)
    group.updateChildren(model.knownNamespaces, fromCluster = false)
    // Children are the all-namespaces action, a separator, then one action per namespace; only the
    // last kind is kept. The expected list means known namespaces add nothing beyond the model's
    // own.
    assertEquals(listOf(model.namespace), group.getChildren(event).filterIsInstance<com.intellij.kubernetes.view.ui.actions.KubernetesNamespaceAction>().map { it.namespace })
  }
}
