package com.jetbrains.rdserver.portForwarding.utils

import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortOrigin

/**
 * Only per-client TCP forwardings with a non-USER origin match; global forwardings and exposures
 * never do.
 */
object ForwardedPortUtil {
  /** A TCP forwarding that the platform made for itself, which users do not manage. */
  fun isNonUserTcpPort(port: ForwardedPort): Boolean =
    port.origin != PortOrigin.USER && port.configuration is PortConfiguration.PerClientTcpForwarding
}
