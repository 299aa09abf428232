/*
 * Drives the Services view tree built for the test cluster. Each test reaches the context node
 * through the project's services holder, walks down by descriptor id, and waits until the listed
 * children match what was put on the test server. It then fires registered actions with synthetic
 * events and polls the server or the UI for the result. Dialog answers are set through
 * TestDialogManager and UiInterceptors, so resetDialogs must run after each test to keep one
 * test's answers out of the next. A second class checks the Events node.
 */
package com.intellij.kubernetes

import com.intellij.execution.services.ServiceViewContributor
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.view.mappers.KubernetesDeploymentMapper
import com.intellij.kubernetes.view.nodes.KubernetesCachedValueBasedServiceViewContributorBase
import com.intellij.kubernetes.view.nodes.KubernetesContextServiceViewContributor
import com.intellij.kubernetes.view.nodes.workloads.KubernetesDeploymentServiceViewDescriptor
import com.intellij.kubernetes.view.settings.KubernetesLogsSettings
import com.intellij.kubernetes.view.ui.actions.KubernetesCreateNewSecretAction
import com.intellij.kubernetes.view.ui.actions.KubernetesEditSecretAction
import com.intellij.kubernetes.view.settings.KubernetesPodLogsSettings
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.openapi.components.service
import com.intellij.openapi.ui.TestDialog
import com.intellij.openapi.ui.TestDialogManager
import com.intellij.kubernetes.view.ui.secret.KubernetesEditSecretDialog
import com.intellij.ui.UiInterceptors
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files
import javax.swing.JScrollPane
import javax.swing.JTable

class KubernetesNodesAndActionsTest : KubernetesTestCluster() {
  @AfterEach
  fun resetDialogs() {
    // This clears both the OK/Cancel answer and the text-input answer that the tests set.
    TestDialogManager.setTestDialog(null)
    TestDialogManager.setTestInputDialog(null)
  }

  /**
   * Waits until the holder lists services and expects exactly one, the test-cluster context.
   * single() fails if several contexts appear.
   */
  private fun context(): KubernetesContextServiceViewContributor =
    com.intellij.kubernetes.view.nodes.KubernetesServiceViewContributorServicesHolder.getInstance(project).let { holder ->
      waitFor("the context node", { holder.services }) { it.isNotEmpty() }.single()
    }

  /**
   * Finds a child node by its view descriptor id and skips children that are plain descriptors
   * rather than contributors. first() throws if no child has that id.
   */
  private fun ServiceViewContributor<*>.child(id: String): ServiceViewContributor<*> =
    getServices(project).filterIsInstance<ServiceViewContributor<*>>().first { it.getViewDescriptor(project).id == id }

  private fun ServiceViewDescriptor.actions(): List<AnAction> {
    // Flattens nested DefaultActionGroups into leaf actions, so filterIsInstance, any and none
    // also see actions inside subgroups. The !! fails the test for a descriptor with no toolbar
    // actions.
    fun AnAction.flat(): List<AnAction> = if (this is DefaultActionGroup) childActionsOrStubs.flatMap { it.flat() } else listOf(this)
    return toolbarActions!!.flat()
  }

  @Test
  fun `the refresh action reads the selected kind again`() {
    pod("web-1")
    val pods = context().child("Workloads").child("Pods")
    // The first listing finishes before web-2 exists, so the second pod can only appear through
    // the refresh.
    waitFor("the pods", { pods.getServices(project) }) { it.size == 1 }
    pod("web-2")
    val refresh = ActionManager.getInstance().getAction("Kubernetes.RefreshModel")
    val event = event(pods, pods.getViewDescriptor(project))
    // update writes the selected kind's name into the description, and the assertion reads it
    // before the action runs.
    refresh.update(event)
    assertEquals("Refresh <code>Pods</code>", event.presentation.description)
    refresh.actionPerformed(event)
    waitFor("the refreshed pods", { pods.getServices(project).size }) { it == 2 }
  }

  @Test
  fun `the secrets node lists each secret's keys with their values, and the edit action applies the secret again`() {
    // data holds base64 values. The node lists the keys sorted, so password comes before user even
    // though user is written first.
    server.put("""{"apiVersion":"v1","kind":"Secret","metadata":{"name":"db","namespace":"default"},"type":"Opaque","data":{"user":"YWRtaW4=","password":"czNjcmV0"}}""")
    val secrets = context().child("configuration").child("Secrets")
    val secret = waitFor("the secret", { secrets.getServices(project) }) { it.size == 1 }.single() as ServiceViewContributor<*>
    val keys = secret.getServices(project).map { (it as ServiceViewDescriptor).id }
    assertEquals(listOf("password", "user"), keys)

    // The throwaway Namespace write returns the server's current resourceVersion. The wait below
    // treats a higher version on the secret as proof that the edit was applied.
    val version = server.put("{}".let { """{"apiVersion":"v1","kind":"Namespace","metadata":{"name":"probe"}}""" }).getAsJsonObject("metadata").get("resourceVersion").asLong
    // OK confirms the edit dialog with its text unchanged, so the secret is applied again with the
    // same values.
    TestDialogManager.setTestDialog(TestDialog.OK)
    val edit = ActionManager.getInstance().getAction("Kubernetes.EditSecret")
    edit.actionPerformed(event(secret, secret.getViewDescriptor(project)))
    waitFor("the secret applied", { runBlocking { model().list(KubernetesEntity.Secrets) }.items.single().metadata!!.resourceVersion!!.toLong() }) { it > version }
    // The value must survive the round trip through the dialog's text and back into data.
    assertEquals("admin", String(runBlocking { model().list(KubernetesEntity.Secrets) }.items.single().data!!.getValue("user")))
  }

  @Test
  fun `editing a secret keeps a value of several lines whole`() {
    // The cert value spans three lines, and one line holds a = sign. An edit that splits the text
    // into lines or key=value pairs must still keep it as one value.
    server.put("""{"apiVersion":"v1","kind":"Secret","metadata":{"name":"tls","namespace":"default"},"type":"Opaque","data":{"cert":"Zmlyc3QKc2Vjb25kPTIKdGhpcmQ="}}""")
    val secrets = context().child("configuration").child("Secrets")
    val secret = waitFor("the secret", { secrets.getServices(project) }) { it.size == 1 }.single() as ServiceViewContributor<*>
    val version = server.put("""{"apiVersion":"v1","kind":"Namespace","metadata":{"name":"probe"}}""").getAsJsonObject("metadata").get("resourceVersion").asLong
    TestDialogManager.setTestDialog(TestDialog.OK)
    ActionManager.getInstance().getAction("Kubernetes.EditSecret").actionPerformed(event(secret, secret.getViewDescriptor(project)))
    // The wait returns the secret itself, so the assertion reads the version that passed the
    // check.
    val applied = waitFor("the secret applied", { runBlocking { model().list(KubernetesEntity.Secrets) }.items.single() }) { it.metadata!!.resourceVersion!!.toLong() > version }
    assertEquals(mapOf("cert" to "first\nsecond=2\nthird"), applied.data!!.mapValues { String(it.value) })
  }

  @Test
  fun `New Secret on the secrets node applies the named secret with the dialog's keys, and an empty name creates nothing`() {
    val secrets = context().child("configuration").child("Secrets")
    val create = secrets.getViewDescriptor(project).actions().filterIsInstance<KubernetesCreateNewSecretAction>().single()
    // An empty name from the input dialog must end the action before the secret dialog opens.
    TestDialogManager.setTestInputDialog { "" }
    // no dialog may open here: the default test answer throws
    create.actionPerformed(event(secrets, secrets.getViewDescriptor(project)))
    TestDialogManager.setTestDialog(TestDialog.OK)
    TestDialogManager.setTestInputDialog { "api-keys" }
    // The interceptor takes the secret dialog instead of showing it and fills its text with one
    // key=value per line.
    UiInterceptors.register(object : UiInterceptors.UiInterceptor<KubernetesEditSecretDialog>(KubernetesEditSecretDialog::class.java) {
      override fun doIntercept(component: KubernetesEditSecretDialog) {
        component.text.text = "user=admin\ntoken=abc"
      }
    })
    create.actionPerformed(event(secrets, secrets.getViewDescriptor(project)))
    // single() also proves that the earlier call with an empty name created nothing.
    val created = waitFor("the new secret", { runBlocking { model().list(KubernetesEntity.Secrets) }.items }) { it.isNotEmpty() }.single()
    // The new secret goes into the model's current namespace, which is default here.
    assertEquals("api-keys" to "default", created.metadata!!.name to created.metadata!!.namespace)
    assertEquals(mapOf("user" to "admin", "token" to "abc"), created.data!!.mapValues { String(it.value) })
  }

  @Test
  fun `Edit Secret is offered on a secret's node and not on a pod's`() {
    pod("web-1")
    server.put("""{"apiVersion":"v1","kind":"Secret","metadata":{"name":"db","namespace":"default"},"type":"Opaque","data":{"user":"YWRtaW4="}}""")
    val pods = context().child("Workloads").child("Pods")
    val pod = waitFor("the pod", { pods.getServices(project) }) { it.size == 1 }.single() as ServiceViewDescriptor
    val secrets = context().child("configuration").child("Secrets")
    val secret = waitFor("the secret", { secrets.getServices(project) }) { it.size == 1 }.single() as ServiceViewContributor<*>
    // The pod node must not offer the edit action, and the secret node must offer it.
    assertTrue(pod.actions().none { it is KubernetesEditSecretAction })
    assertTrue(secret.getViewDescriptor(project).actions().any { it is KubernetesEditSecretAction })
  }

  @Test
  fun `with all namespaces chosen the pods' table gets a Namespace column`() {
    pod("web-1")
    val pods = context().child("Workloads").child("Pods") as KubernetesCachedValueBasedServiceViewContributorBase<*, *, *>
    waitFor("the pod", { pods.getServices(project) }) { it.size == 1 }
    // The table sits inside a scroll pane in the first child of the node's content, and these
    // casts fail if that layout changes.
    val table = (pods.content.component.getComponent(0) as JScrollPane).viewport.view as JTable
    fun columns() = (0 until table.columnModel.columnCount).map { table.columnModel.getColumn(it).headerValue }
    // Waiting for a non-empty header first keeps an empty table from passing the no-Namespace
    // check.
    waitFor("the pods' columns", { columns() }) { it.isNotEmpty() && "Namespace" !in it }
    // The action gets the context node's event, and the pods' table must then gain the column
    // without a new lookup.
    ActionManager.getInstance().getAction("Kubernetes.AllNamespaces").actionPerformed(event(context()))
    waitFor("the Namespace column", { columns() }) { "Namespace" in it }
  }

  @Test
  fun `the custom resources of a definition are listed under it`() {
    // Registers a namespaced CronTab kind in the example.com group at version v1. The object
    // written next uses that group, version and kind.
    server.put("""{"apiVersion":"apiextensions.k8s.io/v1","kind":"CustomResourceDefinition","metadata":{"name":"crontabs.example.com"},
      "spec":{"group":"example.com","scope":"Namespaced","names":{"kind":"CronTab","plural":"crontabs","singular":"crontab"},
      "versions":[{"name":"v1","served":true,"storage":true}]}}""")
    server.put("""{"apiVersion":"example.com/v1","kind":"CronTab","metadata":{"name":"nightly","namespace":"default"},"spec":{"cron":"0 0 * * *"}}""")
    val definitions = context().child("CustomResourceDefinitions")
    val definition = waitFor("the definition", { definitions.getServices(project) }) { it.size == 1 }.single() as ServiceViewContributor<*>
    // The unchecked cast lets getServiceDescriptor take the untyped service objects, and their ids
    // come out as namespace/name.
    @Suppress("UNCHECKED_CAST")
    val resources = waitFor("the custom resources", { (definition as ServiceViewContributor<Any>).let { d -> d.getServices(project).map { d.getServiceDescriptor(project, it).id } } }) { it.isNotEmpty() }
    assertEquals(listOf("default/nightly"), resources)
  }

  @Test
  fun `the deployment's download action writes the log of its pod`() {
    deployment("web")
    pod("web-1")
    server.appendLog("default", "web-1", "main", "ready\n")
    KubernetesLogsSettings.getInstance().downloadPath = dir.resolve("logs").toString()
    val model = model()
    val deployment = runBlocking { model.list(KubernetesEntity.Deployment) }.items.single()
    // The deployment's node is built directly from the listed deployment instead of being looked
    // up in the tree.
    val node = KubernetesDeploymentServiceViewDescriptor(deployment, model, model.coroutineScope, KubernetesDeploymentMapper)
    val action = ActionManager.getInstance().getAction("Kubernetes.DeploymentDownloadLog")
    val event = event(node)
    // update must make the action visible for a deployment node before it runs.
    action.update(event)
    assertTrue(event.presentation.isVisible)
    action.actionPerformed(event)
    // Deployment logs go under deployments/<name>/<name>.log with no container folder, because the
    // log belongs to the deployment's pod.
    val file = dir.resolve("logs/test-cluster/default/deployments/web/web.log")
    assertEquals("ready\n", waitFor("the log file", { if (Files.exists(file)) Files.readString(file) else "" }) { it.isNotEmpty() })
  }

  @Test
  fun `the logs settings take the download settings of the earlier version once`() {
    // Sets the older settings service's state first. Reading KubernetesLogsSettings then copies
    // those values and marks the old state as migrated.
    service<KubernetesPodLogsSettings>().state.apply { downloadPath = "/tmp/old-logs"; timestampedLogName = true }
    val settings = KubernetesLogsSettings.getInstance()
    assertEquals("/tmp/old-logs", settings.downloadPath)
    assertTrue(settings.timestampedLogName)
    assertTrue(service<KubernetesPodLogsSettings>().state.isMigrated)
  }
}

/**
 * Checks the Events node, whose content is only a label, and the containers loader it puts into
 * the data context.
 */
class KubernetesEventsNodeTest : KubernetesTestCluster() {
  @Test
  fun `the events node tells that events open in the editor, and hands the actions the events of its context`() {
    val context = com.intellij.kubernetes.view.nodes.KubernetesServiceViewContributorServicesHolder.getInstance(project).let { holder ->
      waitFor("the context node", { holder.services }) { it.isNotEmpty() }.single()
    }
    val events = context.getServices(project).filterIsInstance<ServiceViewContributor<*>>().first { it.getViewDescriptor(project).id == "Events" }
    val descriptor = events.getViewDescriptor(project)
    val labels = (descriptor.contentComponent as java.awt.Container).components.filterIsInstance<javax.swing.JLabel>().map { it.text }
    assertEquals(listOf("Events are displayed in the editor"), labels)
    // uiDataSnapshot fills the sink. The loader is read back by its key's name and asked for its
    // containers, one per context.
    val sink = DataSink()
    (descriptor as UiDataProvider).uiDataSnapshot(sink)
    val containers = runBlocking { sink.getData(com.intellij.kubernetes.view.ui.actions.KUBERNETES_SERVICE_CONTAINERS_LOADER.name)
      .let { it as com.intellij.kubernetes.view.ui.actions.ServiceObjectContainersLoader }.getContainers() }
    assertEquals(listOf("test-cluster"), containers.orEmpty().map { it.context.name })
  }
}
