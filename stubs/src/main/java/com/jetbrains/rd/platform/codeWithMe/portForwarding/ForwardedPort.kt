// Stand-in for the host's forwarded port: the target port and its counterpart, its configuration, who asked for it,
// and how it is shown.
package com.jetbrains.rd.platform.codeWithMe.portForwarding

import javax.swing.Icon

class PortPresentation(
  var name: String? = null,
  var description: String? = null,
  var icon: Icon? = null,
  var tooltip: String? = null,
)

enum class PortOrigin { USER, PLATFORM }

class ForwardedPort(
  val targetPortNumber: Int,
  val configuration: PortConfiguration,
  val origin: PortOrigin = PortOrigin.USER,
  val presentation: PortPresentation = PortPresentation(),
  /** The port at the other end of a TCP forwarding: on the client for a direct one, on the backend for a reversed one. */
  val counterpartPortNumber: Int = targetPortNumber,
) {
  override fun toString(): String = "ForwardedPort($targetPortNumber, $configuration)"
}
