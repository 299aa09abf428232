/*
 * Row data of a direct forwarding. The host port is the target, held in remotePortValueProperty,
 * and the client port is the counterpart, held in localPortValueProperty; both are editable. The
 * port to forward is read from the remote value and the preferred server-socket port from the
 * local value, each through getValidPortNumberOrNull, so either may be null.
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
 * A port of the host forwarded to a port of the client.
 */
class ForwardedDirectPortUiData(lifetime: Lifetime, forwardedPort: ForwardedPort? = null) : ForwardedPortUiData(lifetime, forwardedPort) {
    override val name: String
        get() = CodeWithMeUnattendedHostBundle.message("port.forwarding.direct")

    override val targetPortPrefix: String
        get() = CodeWithMeUnattendedHostBundle.message("port.forwarding.host")

    override val targetPortValueProperty: IProperty<String>
        get() = remotePortValueProperty

    override val counterpartPortPrefix: String
        get() = CodeWithMeUnattendedHostBundle.message("port.forwarding.client")

    override val counterpartPortValueProperty: IProperty<String>
        get() = localPortValueProperty

    /**
     * false, so the user may edit both port values of a direct row.
     */
    override val isReadOnly: Boolean
        get() = false

    /**
     * The text box shows the host port; the grid in the counterpart slot shows the client port.
     */
    override fun getTargetPortControl(localPortUrl: BeGrid, remotePortTextBox: BeTextBox): BeControl = remotePortTextBox

    override fun getCounterpartPortControl(localPortUrl: BeGrid, remotePortTextBox: BeTextBox): BeControl = localPortUrl

    override fun getPortToForwardOrNull(): Int? = getValidPortNumberOrNull(remotePortValueProperty.value)

    override fun getPreferedServerSocketPortNumberOrNull(): Int? = getValidPortNumberOrNull(localPortValueProperty.value)

    /**
     * A direct row reads nothing extra from the port when it is reset.
     */
    override fun onReset(forwardedPort: ForwardedPort) {
    }
}
