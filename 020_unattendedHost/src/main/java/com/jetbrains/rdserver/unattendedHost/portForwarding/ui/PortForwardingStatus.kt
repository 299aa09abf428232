/*
 * States of one forwarding: succeeded, still pending, or failed with a reason. Pending also
 * supplies a default icon and a message naming the target port.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui

import com.intellij.icons.AllIcons
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rdserver.unattendedHost.CodeWithMeUnattendedHostBundle
import javax.swing.Icon

sealed class PortForwardingStatus {
  object Success : PortForwardingStatus()

  object Pending : PortForwardingStatus() {
    val defaultIcon: Icon = AllIcons.General.BalloonInformation

    /**
     * A null port fills an empty string into the message instead of a port number.
     */
    fun getMessage(port: ForwardedPort?): String =
      CodeWithMeUnattendedHostBundle.message("port.forwarding.pending", port?.targetPortNumber?.toString() ?: "")
  }

  class Error(val reason: String) : PortForwardingStatus()
}
