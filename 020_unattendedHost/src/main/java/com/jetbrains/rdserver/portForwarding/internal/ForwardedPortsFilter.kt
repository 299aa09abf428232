package com.jetbrains.rdserver.portForwarding.internal

import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortDirectionType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort

/**
 * Every port goes to exactly one of the backend and frontend filters, since they split on the same
 * reversed test.
 */
object ForwardedPortsFilter {
  /** The ports that serve [portNumber] of the backend: direct forwardings and exposures. */
  fun filterBackendForwardedPorts(ports: List<ForwardedPort>, portNumber: Int): List<ForwardedPort> =
    ports.filter { !it.configuration.isPerClientReversedForwardedPort() && it.targetPortNumber == portNumber }

  /** The ports that serve [portNumber] of the client: reversed forwardings. */
  fun filterFrontendForwardedPorts(ports: List<ForwardedPort>, portNumber: Int): List<ForwardedPort> =
    ports.filter { it.configuration.isPerClientReversedForwardedPort() && it.targetPortNumber == portNumber }

  /** The TCP forwardings in [direction] whose target is [portNumber]. */
  fun filterForwardedPortsByTargetPortNumber(ports: List<ForwardedPort>, direction: PortDirectionType, portNumber: Int): List<ForwardedPort> =
    ports.filter { it.isForwardedIn(direction) && it.targetPortNumber == portNumber }

  /** The TCP forwardings in [direction] whose counterpart is [portNumber]. */
  fun filterForwardedPortsByCounterpartPortNumber(ports: List<ForwardedPort>, direction: PortDirectionType, portNumber: Int): List<ForwardedPort> =
    ports.filter { it.isForwardedIn(direction) && it.counterpartPortNumber == portNumber }

  /**
   * A per-client TCP forwarding matches when its direction equals the one asked for. A global TCP
   * forwarding matches only for DIRECT. Any other configuration, an exposure for example, never
   * matches, so the two direction filters never return it.
   */
  private fun ForwardedPort.isForwardedIn(direction: PortDirectionType): Boolean =
    (configuration as? PortConfiguration.PerClientTcpForwarding)?.direction == direction ||
    direction == PortDirectionType.DIRECT && configuration is PortConfiguration.GlobalTcpForwarding
}
