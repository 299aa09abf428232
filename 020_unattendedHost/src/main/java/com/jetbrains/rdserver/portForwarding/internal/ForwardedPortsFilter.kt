package com.jetbrains.rdserver.portForwarding.internal

import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort

object ForwardedPortsFilter {
  /** The ports that serve [portNumber] of the backend: direct forwardings and exposures. */
  fun filterBackendForwardedPorts(ports: List<ForwardedPort>, portNumber: Int): List<ForwardedPort> =
    ports.filter { !it.configuration.isPerClientReversedForwardedPort() && it.targetPortNumber == portNumber }

  /** The ports that serve [portNumber] of the client: reversed forwardings. */
  fun filterFrontendForwardedPorts(ports: List<ForwardedPort>, portNumber: Int): List<ForwardedPort> =
    ports.filter { it.configuration.isPerClientReversedForwardedPort() && it.targetPortNumber == portNumber }
}
