// Stand-in for the host's forwarded-port configurations: a TCP forwarding in one direction or to every client, or a
// URL exposure.
package com.jetbrains.rd.platform.codeWithMe.portForwarding

enum class PortDirectionType { DIRECT, REVERSED }

sealed class PortConfiguration {
  data class PerClientTcpForwarding(val direction: PortDirectionType) : PortConfiguration()

  data class UrlExposure(val exposedUrl: String) : PortConfiguration()

  /** A forwarding of the backend's port to every client. */
  object GlobalTcpForwarding : PortConfiguration()
}

fun PortConfiguration.isGlobalForwardedPort(): Boolean = this is PortConfiguration.GlobalTcpForwarding

fun PortConfiguration.isPerClientDirectForwardedPort(): Boolean =
  this is PortConfiguration.PerClientTcpForwarding && direction == PortDirectionType.DIRECT

fun PortConfiguration.isExposedPort(): Boolean = this is PortConfiguration.UrlExposure

fun PortConfiguration.isPerClientReversedForwardedPort(): Boolean =
  this is PortConfiguration.PerClientTcpForwarding && direction == PortDirectionType.REVERSED
