// Stand-in for the host's forwarded-port configurations: a TCP forwarding in one direction, or a URL exposure.
package com.jetbrains.rd.platform.codeWithMe.portForwarding

enum class PortDirectionType { DIRECT, REVERSED }

sealed class PortConfiguration {
  data class PerClientTcpForwarding(val direction: PortDirectionType) : PortConfiguration()

  data class UrlExposure(val exposedUrl: String) : PortConfiguration()
}

fun PortConfiguration.isExposedPort(): Boolean = this is PortConfiguration.UrlExposure

fun PortConfiguration.isPerClientReversedForwardedPort(): Boolean =
  this is PortConfiguration.PerClientTcpForwarding && direction == PortDirectionType.REVERSED
