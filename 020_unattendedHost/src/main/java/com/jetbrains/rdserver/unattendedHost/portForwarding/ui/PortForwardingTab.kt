/*
 * Builds a client's port-forwarding table state. The client's existing ports become row data, a
 * listener tied to the tab's lifetime keeps the state updated, and hasPorts tracks whether any
 * rows are left. rows renders every row as a list of controls for the chosen columns.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientPortForwardingManager
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.portForwarding.utils.ForwardedPortUtil
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardPortUiDataFactory

/**
 * The port-forwarding tab of a client: its rows follow the client's forwarded ports.
 */
class PortForwardingTab(private val lifetime: Lifetime, session: ClientAppSession) {
  val state = PortForwardingTabState()

  init {
    val manager = PerClientPortForwardingManager.getInstance(session)
    // Ports the platform made for itself, meaning non-USER per-client TCP forwardings, get no row.
    state.addForwardedPorts(manager.ports.filterNot(ForwardedPortUtil::isNonUserTcpPort)
                              .map { ForwardPortUiDataFactory.createUiDataFromForwardedPort(lifetime, it) })
    manager.addListener(lifetime, PortForwardingTabStateUpdater(lifetime, state))
    // hasPorts is recomputed on each change of the port list, for example becoming false once the
    // last port is removed.
    state.allForwardedPorts.advise(lifetime) { state.hasPorts.set(state.allForwardedPorts.isNotEmpty()) }
  }

  /**
   * One row per port in list order, all bound to the tab's lifetime.
   */
  fun rows(columns: Set<PortForwardingBackendControlCenterColumns>): List<List<BeControl>> =
    state.allForwardedPorts.map { it.asLineInTable(lifetime, columns) }
}
