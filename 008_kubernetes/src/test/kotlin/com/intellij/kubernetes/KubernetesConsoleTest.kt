/*
 * Runs the container console and shell actions against the test cluster and reads what reaches
 * their consoles. containerNode builds a node for the single pod and takes its single container
 * node. perform builds an event whose context answers the project and the selected item itself and
 * passes every other key to the node's own data snapshot; it then requires the action to be
 * enabled and visible before running it. The console text comes from the one container panel found
 * by walking the content's Swing component tree.
 */
package com.intellij.kubernetes

import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.view.mappers.KubernetesPodMapper
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerServiceViewDescriptor
import com.intellij.kubernetes.view.nodes.workloads.KubernetesPodServiceViewContributorDescriptor
import com.intellij.kubernetes.view.ui.KubernetesPodContainerPanel
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.Presentation
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class KubernetesConsoleTest : KubernetesTestCluster() {
  private fun containerNode(): KubernetesContainerServiceViewDescriptor {
    val model = model()
    val pod = runBlocking { model.list(KubernetesEntity.Pod) }.items.single()
    val podNode = KubernetesPodServiceViewContributorDescriptor(pod, model, model.coroutineScope, KubernetesPodMapper)
    return podNode.getServices(project).single()
  }

  private fun perform(actionId: String, node: KubernetesContainerServiceViewDescriptor) {
    val sink = DataSink()
    // The snapshot fills the sink with the data the node gives the platform, and the context below
    // serves it for all other keys.
    node.uiDataSnapshot(sink)
    val context = DataContext { id ->
      when (id) {
        CommonDataKeys.PROJECT.name -> project
        PlatformCoreDataKeys.SELECTED_ITEM.name -> node
        else -> sink.getData(id)
      }
    }
    val event = AnActionEvent(context, Presentation(), "ServicesPopup")
    val action = ActionManager.getInstance().getAction(actionId)
    action.update(event)
    // The message carries the action id, so a disabled or hidden action shows which one failed.
    assertTrue(event.presentation.isEnabledAndVisible, "$actionId enabled")
    action.actionPerformed(event)
  }

  /**
   * single requires exactly one console panel under the node's content.
   */
  private fun consoleText(node: KubernetesContainerServiceViewDescriptor): String =
    node.content.component.let { (node.content.consolePanels().single().console as ConsoleViewImpl).text }

  /**
   * Each level holds the children of the previous level's containers, and the walk stops at the
   * first empty level; flattening then yields every component of the tree in breadth-first order.
   */
  private fun com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerContent.consolePanels(): List<KubernetesPodContainerPanel> =
    generateSequence(listOf<java.awt.Component>(component)) { level -> level.flatMap { (it as? java.awt.Container)?.components?.toList().orEmpty() }.ifEmpty { null } }
      .flatten().filterIsInstance<KubernetesPodContainerPanel>().toList()

  @Test
  fun `attaching a console to a container shows its output`() {
    pod("web-1")
    // The first line is logged before the action runs, so the console must show earlier output as
    // well as the line appended afterwards.
    server.appendLog("default", "web-1", "main", "started on :8080\n")
    runBlocking { model().tryConnectToCluster() }
    val node = containerNode()
    perform("Kubernetes.ContainerOpenConsole", node)
    waitFor("the console's text", { consoleText(node) }) { "started on :8080" in it }
    server.appendLog("default", "web-1", "main", "GET / 200\n")
    waitFor("the console's next line", { consoleText(node) }) { "GET / 200" in it }
  }

  @Test
  fun `running a shell in a container runs what is typed into it`() {
    pod("web-1")
    runBlocking { model().tryConnectToCluster() }
    val node = containerNode()
    perform("Kubernetes.ContainerRunShell", node)
    // The test waits until the single panel has a process handler; the handler's input stream
    // takes the typed command.
    val panel = waitFor("the shell", { node.content.consolePanels().singleOrNull()?.processHandler }) { it != null }!!
    // The shell has to evaluate the arithmetic, so finding shell-said-42 proves the command ran
    // and was not just echoed back as typed.
    panel.processInput.apply { write("echo shell-said-$((20+22))\n".toByteArray()); flush() }
    waitFor("the shell's answer", { consoleText(node) }) { "shell-said-42" in it }
    // Closing the input ends the shell's standard input after the check.
    panel.processInput.close()
  }
}
