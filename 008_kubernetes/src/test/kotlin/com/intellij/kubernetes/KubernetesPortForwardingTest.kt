/*
 * Tests port forwarding through the registered actions. A loopback ServerSocket is the target
 * port. A PortForwarding names the pod, the namespace and local:remote port pairs. Actions run
 * with events whose data context holds the project, the model and either forwardings or a pod
 * node. Each test starts a forwarding through one action, gets its process from
 * KubernetesPortForwardingService, waits for it to start and stops it through another action. A
 * missing pod ends in a project notification, and the combo box model is checked for the order of
 * its suggestions.
 */
package com.intellij.kubernetes

import com.intellij.kubernetes.api.KUBERNETES_API_MODEL
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.view.mappers.KubernetesPodMapper
import com.intellij.kubernetes.view.nodes.workloads.KubernetesPodServiceViewContributorDescriptor
import com.intellij.kubernetes.view.execution.KubernetesPortForwardingService
import com.intellij.kubernetes.view.execution.PORT_FORWARDINGS
import com.intellij.kubernetes.view.execution.PortForwarding
import com.intellij.kubernetes.view.ui.actions.PortSuggestingComboBoxModel
import com.intellij.ide.util.PropertiesComponent
import com.intellij.notification.Notification
import com.intellij.notification.Notifications
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.ui.TestDialog
import com.intellij.openapi.ui.TestDialogManager
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.SwingUtilities
import kotlin.concurrent.thread

class KubernetesPortForwardingTest : KubernetesTestCluster() {
  private fun event(forwardings: List<PortForwarding>): AnActionEvent {
    // The data context answers only these three keys and gives null for any other.
    val values = mapOf(CommonDataKeys.PROJECT.name to project, KUBERNETES_API_MODEL.name to model(), PORT_FORWARDINGS.name to forwardings)
    return AnActionEvent(DataContext { values[it] }, Presentation(), "ServicesToolbar")
  }

  @Test
  fun `restarting a forwarding carries a local port to the pod's port, and stopping it ends that`() {
    pod("web-1")
    // Port 0 lets the system pick a free port on loopback.
    val target = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    // Writes one line to each connection. When the socket is closed, accept throws, and
    // runCatching ends the daemon thread quietly.
    thread(isDaemon = true) { runCatching { while (true) target.accept().use { it.getOutputStream().write("hello\n".toByteArray()) } } }
    // Local port 0 is paired with the target's port as local:remote.
    val forwarding = PortForwarding("web-1", "default", listOf("0:${target.localPort}"))
    val service = KubernetesPortForwardingService.getInstance()

    val restart = ActionManager.getInstance().getAction("Kubernetes.PodForwardPortsRestart")
    restart.update(event(listOf(forwarding)))
    restart.actionPerformed(event(listOf(forwarding)))
    // The !! fails the test if the restart registered no process for this forwarding.
    val process = service.getPortForwardingProcess(model(), forwarding)!!
    // Blocks until the process is running, so isActive reads a settled state.
    process.awaitStarted()
    assertTrue(process.isActive())

    val stop = ActionManager.getInstance().getAction("Kubernetes.StopPortForwarding")
    val stopEvent = event(listOf(forwarding))
    stop.update(stopEvent)
    assertTrue(stopEvent.presentation.isEnabled)
    stop.actionPerformed(stopEvent)
    // The process stops later, so this polls until it is inactive.
    waitFor("the forwarding stopped", { process.isActive() }) { !it }
    target.close()
  }

  @Test
  fun `forwarding ports from the pod's node asks the ports, and the node's stop action ends the forwarding`() {
    pod("web-1")
    val target = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    val model = model()
    val pod = runBlocking { model.list(KubernetesEntity.Pod) }.items.single()
    val node = KubernetesPodServiceViewContributorDescriptor(pod, model, model.coroutineScope, KubernetesPodMapper)
    val forward = ActionManager.getInstance().getAction("Kubernetes.PodForwardPorts")
    val event = event(node)
    forward.update(event)
    assertTrue(event.presentation.isEnabledAndVisible)
    // OK accepts the ports dialog with the remembered entry in it.
    TestDialogManager.setTestDialog(TestDialog.OK)
    try {
      // typed at an earlier forwarding: the dialog offers it, and OK takes it
      PortSuggestingComboBoxModel().apply { selectedItem = "0:${target.localPort}" }.addCurrentTextToHistory()
      forward.actionPerformed(event)
    }
    finally {
      TestDialogManager.setTestDialog(null)
      // Removes the saved port history so the combo box test sees only its own entries.
      PropertiesComponent.getInstance().setValue(PortSuggestingComboBoxModel::class.java.canonicalName + ".ports", null)
    }
    val service = KubernetesPortForwardingService.getInstance()
    // The service now holds one forwarding for this pod, with the ports taken from the dialog.
    val forwarding = service.getPortForwardings(model, pod).single()
    assertEquals(listOf("0:${target.localPort}"), forwarding.ports)
    val process = service.getPortForwardingProcess(model, forwarding)!!
    process.awaitStarted()

    val stop = ActionManager.getInstance().getAction("Kubernetes.StopPortForwarding")
    // The stop action gets the pod's node this time instead of a forwardings list.
    val stopEvent = event(node)
    stop.update(stopEvent)
    assertTrue(stopEvent.presentation.isEnabled)
    stop.actionPerformed(stopEvent)
    waitFor("the forwarding stopped", { process.isActive() }) { !it }
    target.close()
  }

  @Test
  fun `a forwarding to a pod that is not there is told in a notification`() {
    val shown = CopyOnWriteArrayList<Notification>()
    // Collects every notification published on the project's bus. The list is copy-on-write
    // because notify can be called on another thread.
    project.messageBus.connect().subscribe(Notifications.TOPIC, object : Notifications { override fun notify(notification: Notification) { shown += notification } })
    val forwarding = PortForwarding("gone", "default", listOf("0:80"))
    // No pod named gone exists, so the start fails and reports the failure instead of throwing.
    ActionManager.getInstance().getAction("Kubernetes.PodForwardPortsRestart").actionPerformed(event(listOf(forwarding)))
    val notification = waitFor("the notification", { shown.toList() }) { it.isNotEmpty() }.single()
    assertTrue("gone" in notification.content, notification.content)
    assertEquals("View", notification.actions.single().text)
  }

  @Test
  fun `the port combo box suggests first what it is given, then the ports typed before`() {
    // The combo box models are built and read on the event dispatch thread.
    SwingUtilities.invokeAndWait {
      val typed = PortSuggestingComboBoxModel()
      typed.selectedItem = "9000:90"
      typed.addCurrentTextToHistory()
      val model = PortSuggestingComboBoxModel()
      // Given suggestions come first and the first one is selected. The history follows, which
      // holds 9000:90 from the first model.
      model.suggest(listOf("8080:80"))
      assertEquals(listOf("8080:80", "9000:90"), (0 until model.size).map { model.getElementAt(it) })
      assertEquals("8080:80", model.selectedItem)
    }
    // invokeAndWait throws when called from the dispatch thread, so this confirms the test body
    // runs elsewhere.
    assertFalse(ApplicationManager.getApplication().isDispatchThread)
  }
}
