package com.jetbrains.rdserver.ports

/**
 * The port a host listens on for clients.
 */
sealed interface Port {
  val number: Int
}

data class FixedPort(override val number: Int) : Port

object PortDefaults {
  /**
   * Always 5990; binding fails while another process holds that port.
   */
  val DEFAULT: Port = FixedPort(5990)
}
