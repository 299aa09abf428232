package com.jetbrains.rdserver.portForwarding.actions

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.portForwardingModel
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientPortForwardingManager
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortDirectionType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.Suggestion
import com.jetbrains.rdserver.core.protocol
import com.jetbrains.rdserver.portForwarding.internal.ForwardedPortValidator
import com.jetbrains.rdserver.portForwarding.internal.ForwardedPortsFilter

/**
 * Null when the current client has no app session.
 */
private fun currentSession(): ClientAppSession? = ClientSessionsManager.getAppSession(ClientId.current)

/** Forwards a backend port to the client whose request runs. */
class ForwardPortAction {
  companion object {
    /** Whether the client whose request runs has the backend's [port] forwarded. */
    fun isPortForwarded(port: Int): Boolean {
      val session = currentSession() ?: return false
      // False when no client session is current.
      return ForwardedPortsFilter.filterBackendForwardedPorts(PerClientPortForwardingManager.getInstance(session).ports, port).isNotEmpty()
    }

    /** Forwards the suggested port to the client whose request runs; the forwarded port, or null when it may not be. */
    fun forwardPortForSuggestion(suggestion: Suggestion, project: Project): Int? {
      val session = currentSession() ?: return null
      val manager = PerClientPortForwardingManager.getInstance(session)
      val port = ForwardedPort(suggestion.suggestedHostPort, PortConfiguration.PerClientTcpForwarding(PortDirectionType.DIRECT))
      // Any validation message refuses the port, and nothing is forwarded.
      if (ForwardedPortValidator.validatePort(manager.ports, port) != null) return null
      manager.forwardPort(port)
      return port.targetPortNumber
    }
  }
}

/** Opens a forwarded port in the browser of the client whose request runs. */
class OpenInBrowserAction {
  companion object {
    fun openInBrowser(port: Int) {
      // Does nothing when there is no current session or protocol.
      currentSession()?.protocol?.portForwardingModel?.openUrlInBrowser?.fire("http://localhost:$port")
    }
  }
}
