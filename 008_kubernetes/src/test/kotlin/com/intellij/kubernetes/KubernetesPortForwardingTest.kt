package com.intellij.kubernetes

import com.intellij.kubernetes.api.KUBERNETES_API_MODEL
import com.intellij.kubernetes.view.execution.KubernetesPortForwardingService
import com.intellij.kubernetes.view.execution.PORT_FORWARDINGS
import com.intellij.kubernetes.view.execution.PortForwarding
import com.intellij.kubernetes.view.ui.actions.PortSuggestingComboBoxModel
import com.intellij.notification.Notification
import com.intellij.notification.Notifications
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.application.ApplicationManager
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
    val values = mapOf(CommonDataKeys.PROJECT.name to project, KUBERNETES_API_MODEL.name to model(), PORT_FORWARDINGS.name to forwardings)
    return AnActionEvent(DataContext { values[it] }, Presentation(), "ServicesToolbar")
  }

  @Test
  fun `restarting a forwarding carries a local port to the pod's port, and stopping it ends that`() {
    pod("web-1")
    val target = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    thread(isDaemon = true) { runCatching { while (true) target.accept().use { it.getOutputStream().write("hello\n".toByteArray()) } } }
    val forwarding = PortForwarding("web-1", "default", listOf("0:${target.localPort}"))
    val service = KubernetesPortForwardingService.getInstance()

    val restart = ActionManager.getInstance().getAction("Kubernetes.PodForwardPortsRestart")
    restart.update(event(listOf(forwarding)))
    restart.actionPerformed(event(listOf(forwarding)))
    val process = service.getPortForwardingProcess(model(), forwarding)!!
    process.awaitStarted()
    assertTrue(process.isActive())

    val stop = ActionManager.getInstance().getAction("Kubernetes.StopPortForwarding")
    val stopEvent = event(listOf(forwarding))
    stop.update(stopEvent)
    assertTrue(stopEvent.presentation.isEnabled)
    stop.actionPerformed(stopEvent)
    waitFor("the forwarding stopped", { process.isActive() }) { !it }
    target.close()
  }

  @Test
  fun `a forwarding to a pod that is not there is told in a notification`() {
    val shown = CopyOnWriteArrayList<Notification>()
    project.messageBus.connect().subscribe(Notifications.TOPIC, object : Notifications { override fun notify(notification: Notification) { shown += notification } })
    val forwarding = PortForwarding("gone", "default", listOf("0:80"))
    ActionManager.getInstance().getAction("Kubernetes.PodForwardPortsRestart").actionPerformed(event(listOf(forwarding)))
    val notification = waitFor("the notification", { shown.toList() }) { it.isNotEmpty() }.single()
    assertTrue("gone" in notification.content, notification.content)
    assertEquals("View", notification.actions.single().text)
  }

  @Test
  fun `the port combo box suggests first what it is given, then the ports typed before`() {
    SwingUtilities.invokeAndWait {
      val typed = PortSuggestingComboBoxModel()
      typed.selectedItem = "9000:90"
      typed.addCurrentTextToHistory()
      val model = PortSuggestingComboBoxModel()
      model.suggest(listOf("8080:80"))
      assertEquals(listOf("8080:80", "9000:90"), (0 until model.size).map { model.getElementAt(it) })
      assertEquals("8080:80", model.selectedItem)
    }
    assertFalse(ApplicationManager.getApplication().isDispatchThread)
  }
}
