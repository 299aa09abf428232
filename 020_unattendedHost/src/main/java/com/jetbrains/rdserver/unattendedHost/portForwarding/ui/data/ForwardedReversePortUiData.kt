/*
 * Fills the reverse case of ForwardedPortUiData. The target, labelled client, is wired to the
 * local port value and its grid, and the counterpart, labelled host, is wired to the remote value
 * and its text box. The port to forward is read from the local value and the preferred server
 * socket port from the remote one, both through getValidPortNumberOrNull.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rdserver.unattendedHost.CodeWithMeUnattendedHostBundle

/**
 * A port of the client forwarded to a port of the host.
 */
class ForwardedReversePortUiData(lifetime: Lifetime, forwardedPort: ForwardedPort? = null) : ForwardedPortUiData(lifetime, forwardedPort) {
    override val name: String
        get() = CodeWithMeUnattendedHostBundle.message("port.forwarding.reverse")

    override val targetPortPrefix: String
        get() = CodeWithMeUnattendedHostBundle.message("port.forwarding.client")

    override val targetPortValueProperty: IProperty<String>
        get() = localPortValueProperty

    override val counterpartPortPrefix: String
        get() = CodeWithMeUnattendedHostBundle.message("port.forwarding.host")

    override val counterpartPortValueProperty: IProperty<String>
        get() = remotePortValueProperty

    override val isReadOnly: Boolean
        get() = false

    /**
     * Each control getter receives both widgets and returns one of them, keeping the grid with the
     * local value and the text box with the remote value, as the properties above do.
     */
    override fun getTargetPortControl(localPortUrl: BeGrid, remotePortTextBox: BeTextBox): BeControl = localPortUrl

    override fun getCounterpartPortControl(localPortUrl: BeGrid, remotePortTextBox: BeTextBox): BeControl = remotePortTextBox

    override fun getPortToForwardOrNull(): Int? = getValidPortNumberOrNull(localPortValueProperty.value)

    override fun getPreferedServerSocketPortNumberOrNull(): Int? = getValidPortNumberOrNull(remotePortValueProperty.value)

    override fun onReset(forwardedPort: ForwardedPort) {
    }
}
