package com.jetbrains.rdserver.portForwarding

/**
 * Port 0 is left out, and 65535 is the highest TCP port.
 */
object PortForwardingConfiguration {
  /** The ports that may be forwarded. */
  val validPortsRange: IntRange = 1..65535
}
