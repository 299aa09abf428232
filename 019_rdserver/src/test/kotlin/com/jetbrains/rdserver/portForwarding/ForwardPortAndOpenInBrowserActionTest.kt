/*
 * Tests that the ForwardPortAndOpenInBrowser action is visible only for a suggested port that the
 * client has not forwarded. Each check updates the action under the client's id, with a data
 * context that holds only the suggestion, and reads the resulting visibility.
 */
package com.jetbrains.rdserver.portForwarding

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.testFramework.TestApplication
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientPortForwardingManager
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortDirectionType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingDataKeys
import com.jetbrains.rd.platform.codeWithMe.portForwarding.Suggestion
import com.jetbrains.rdserver.connectClient
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.UUID

class ForwardPortAndOpenInBrowserActionTest : TestApplication() {
  private fun visibleFor(port: Int): Boolean {
    val suggestion = Suggestion(UUID.randomUUID(), port)
    // The context answers only the suggestion key; any other key gives null.
    val event = AnActionEvent(DataContext { if (it == PortForwardingDataKeys.SUGGESTION.name) suggestion else null }, Presentation(), "")
    // The update runs under the id that the session was connected with, so per-client state is
    // that session's.
    ClientId.withClientId("client") { ActionManager.getInstance().getAction("ForwardPortAndOpenInBrowser")!!.update(event) }
    return event.presentation.isVisible
  }

  @Test
  fun `is offered only for a suggested port that the client has not forwarded`() {
    val session = app.connectClient("client", isController = true)
    // 8080 is forwarded and 8081 is not, so only 8081 should show the action.
    PerClientPortForwardingManager.getInstance(session).forwardPort(ForwardedPort(8080, PortConfiguration.PerClientTcpForwarding(PortDirectionType.DIRECT)))
    assertFalse(visibleFor(8080))
    assertTrue(visibleFor(8081))
  }
}
