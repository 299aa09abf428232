/*
 * Tests Telepresence support against telepresence.json in the test directory, which the
 * telepresence used here reads and writes. One class runs Create Interception on a deployment node
 * and reads back the namespace of the connection and of the intercept. The other class writes the
 * state file first, then checks that the Telepresence node under the context lists the intercept
 * and that leaving it clears the file and the list.
 */
package com.intellij.kubernetes

import com.google.gson.JsonParser
import com.intellij.kubernetes.api.ALL_NAMESPACES_TOKEN
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.telepresence.TelepresenceModel
import com.intellij.kubernetes.view.mappers.KubernetesDeploymentMapper
import com.intellij.kubernetes.view.nodes.workloads.KubernetesDeploymentServiceViewDescriptor
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.ui.TestDialog
import com.intellij.openapi.ui.TestDialogManager
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files

class KubernetesTelepresenceTest : KubernetesTestCluster() {
  @AfterEach
  fun resetDialogs() {
    // Clears the OK answer that intercept sets.
    TestDialogManager.setTestDialog(null)
  }

  /** Creates an interception of the deployment through the action, and gives what telepresence then holds. */
  private fun intercept(namespace: String): com.google.gson.JsonObject {
    val model = model()
    // single with a predicate picks the deployment in the requested namespace and fails if there
    // is none or more than one.
    val deployment = runBlocking { model.list(KubernetesEntity.Deployment) }.items.single { it.metadata!!.namespace == namespace }
    val node = KubernetesDeploymentServiceViewDescriptor(deployment, model, model.coroutineScope, KubernetesDeploymentMapper)
    val event = event(node)
    val action = ActionManager.getInstance().getAction("Telepresence.CreateInterception")
    action.update(event)
    assertTrue(event.presentation.isEnabledAndVisible)
    TestDialogManager.setTestDialog(TestDialog.OK)
    action.actionPerformed(event)
    val state = dir.resolve("telepresence.json")
    // Waits on the model's interceptions and only then reads the file, which by that point holds
    // the new intercept.
    waitFor("the interception", { (model.telepresenceModel as TelepresenceModel).interceptions }) { it.isNotEmpty() }
    return JsonParser.parseString(Files.readString(state)).asJsonObject
  }

  @Test
  fun `creating an interception connects telepresence in the model's namespace and intercepts the workload in its own`() {
    deployment("web", namespace = "staging")
    // join waits until the namespace change is done, so the action sees staging as the model's
    // namespace.
    runBlocking { model().scheduleSetNamespace("staging").join() }
    val state = intercept("staging")
    assertEquals("staging", state.get("namespace").asString)
    val interception = state.getAsJsonArray("intercepts").single().asJsonObject
    assertEquals("web" to "staging", interception.get("workload").asString to interception.get("namespace").asString)
    // The destination is the local address that intercepted traffic is sent to.
    assertEquals("127.0.0.1:8080", interception.get("destination").asString)
  }

  @Test
  fun `with all namespaces shown, telepresence connects with no namespace and the workload keeps its own`() {
    deployment("api", namespace = "team")
    // ALL_NAMESPACES_TOKEN means no single namespace is chosen, so telepresence connects without
    // one.
    runBlocking { model().scheduleSetNamespace(ALL_NAMESPACES_TOKEN).join() }
    val state = intercept("team")
    // Gson's get returns null for a missing key, so this proves no namespace field was written.
    assertNull(state.get("namespace"))
    assertEquals("team", state.getAsJsonArray("intercepts").single().asJsonObject.get("namespace").asString)
  }
}

class KubernetesTelepresenceNodesTest : KubernetesTestCluster() {
  /**
   * A getter, so it resolves against dir each time it is used.
   */
  private val state get() = dir.resolve("telepresence.json")

  /** The context node's Telepresence node, with telepresence holding one interception of "web". */
  private fun telepresenceNode(): com.intellij.kubernetes.telepresence.serviceView.TelepresenceServiceViewContributor {
    // Writes a connected state for test-cluster with one active intercept of web before the tree
    // is read.
    Files.writeString(state, """{"status":"Connected","kubernetes_context":"test-cluster","intercepts":[
      {"name":"web","workload":"web","namespace":"default","destination":"127.0.0.1:8080","state":"ACTIVE"}]}""")
    val holder = com.intellij.kubernetes.view.nodes.KubernetesServiceViewContributorServicesHolder.getInstance(project)
    val context = waitFor("the context node", { holder.services }) { it.isNotEmpty() }.single()
    // single() fails unless the context node has exactly one Telepresence contributor.
    return context.getServices(project).filterIsInstance<com.intellij.kubernetes.telepresence.serviceView.TelepresenceServiceViewContributor>().single()
  }

  @Test
  fun `the context node lists the interceptions that telepresence holds, and offers to create one from the list`() {
    val telepresence = telepresenceNode()
    assertEquals("Telepresence.Interception", telepresence.getViewDescriptor(project).id)
    assertEquals(listOf("web" to "127.0.0.1:8080"),
                 waitFor("the interceptions", { telepresence.getServices(project).map { it.interception.interceptName to it.interception.destination } }) { it.isNotEmpty() })
    assertEquals(com.intellij.kubernetes.telepresence.TelepresenceAvailability.AVAILABLE, model().telepresenceModel.availability)
    // The event is built from the Telepresence node and its descriptor, so creating from the list
    // is offered on the node itself.
    val event = event(telepresence, telepresence.getViewDescriptor(project))
    ActionManager.getInstance().getAction("Telepresence.CreateInterceptionFromList").update(event)
    assertTrue(event.presentation.isEnabledAndVisible)
  }

  @Test
  fun `an interception left from its node's action is gone from telepresence and from the list`() {
    val telepresence = telepresenceNode()
    val node = waitFor("the interception", { telepresence.getServices(project) }) { it.isNotEmpty() }.single()
    // The toolbar is a group of groups. Flattening both levels must leave exactly one action, the
    // one that leaves the interception.
    val leave = (node.toolbarActions as com.intellij.openapi.actionSystem.DefaultActionGroup).childActionsOrStubs
      .flatMap { (it as com.intellij.openapi.actionSystem.DefaultActionGroup).childActionsOrStubs.toList() }.single()
    val event = event(node)
    leave.update(event)
    assertTrue(event.presentation.isEnabledAndVisible)
    leave.actionPerformed(event)
    // The list empties only after telepresence drops the intercept, and the file then holds an
    // empty intercepts array.
    waitFor("the interception left", { telepresence.getServices(project) }) { it.isEmpty() }
    assertEquals(0, JsonParser.parseString(Files.readString(state)).asJsonObject.getAsJsonArray("intercepts").size())
  }
}
