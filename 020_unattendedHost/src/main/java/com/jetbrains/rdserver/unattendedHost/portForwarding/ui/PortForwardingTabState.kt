/*
 * Holds the UI state of a port-forwarding tab as reactive properties and three per-type port
 * lists: reverse, direct and exposed. Ports are added or removed through methods that route each
 * port to its list by subtype. Every change to one of those lists rebuilds allForwardedPorts as
 * their concatenation, so that flat list mirrors the three lists in the order reverse, direct,
 * exposed.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedDirectPortUiData
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedExposedPortUiData
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedPortUiData
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedReversePortUiData

data class PortForwardingTabState(
  var isSaving: Boolean = false,
  val hasPorts: Property<Boolean> = Property(false),
  val selectedPort: Property<ForwardedPortUiData?> = Property(null),
  val reverseForwardPorts: ViewableList<ForwardedPortUiData> = ViewableList(),
  val directForwardPorts: ViewableList<ForwardedPortUiData> = ViewableList(),
  val exposedPorts: ViewableList<ForwardedPortUiData> = ViewableList(),
  val allForwardedPorts: ViewableList<ForwardedPortUiData> = ViewableList(),
  val isRemote: Property<Boolean> = Property(false),
  /**
   * This property is not updated by the PortForwardingTabState itself.
   */
  val hasUnsavedChanges: OptProperty<Boolean> = OptProperty(false),
  var hasNoInputErrors: Property<Boolean> = Property(true),
) {
  /**
   * This order defines both the flat index space used by removeForwardedPortAt and the order of
   * allForwardedPorts.
   */
  val allListsForForwardedPorts = listOf(reverseForwardPorts, directForwardPorts, exposedPorts)

  init {
    // On list of ports update recreate list of all ports
    allListsForForwardedPorts.forEach { portsList ->
      portsList.advise(Lifetime.eternal) {
        updateAllForwardedPortsList()
      }
    }
  }

  /**
   * Maps a flat index across the lists in turn; with 2 reverse and 3 direct ports, index 4 skips
   * the reverse list (4-2=2) and removes direct port 2.
   */
  fun removeForwardedPortAt(index: Int): ForwardedPortUiData? {
    var remainingIndex = index

    for (forwardedList in allListsForForwardedPorts) {
      val listSize = forwardedList.size

      if (remainingIndex < listSize) {
        return forwardedList.removeAt(remainingIndex)
      }
      else {
        remainingIndex -= listSize
      }
    }

    // Reached when the index is at or beyond the total number of ports in all three lists.
    return null
  }

  fun addForwardedPort(portData: ForwardedPortUiData) {
    findTargetForwardedPortsList(portData).add(portData)
  }

  /**
   * Each port is added separately, so allForwardedPorts is rebuilt once per port.
   */
  fun addForwardedPorts(portsData: List<ForwardedPortUiData>) {
    portsData.forEach { addForwardedPort(it) }
  }

  fun removeForwardedPort(portData: ForwardedPortUiData) {
    findTargetForwardedPortsList(portData).remove(portData)
  }

  /**
   * Throws for any ForwardedPortUiData subtype other than the three handled here.
   */
  private fun findTargetForwardedPortsList(
    portUiData: ForwardedPortUiData
  ): ViewableList<ForwardedPortUiData> {
    return when (portUiData) {
      is ForwardedReversePortUiData -> reverseForwardPorts
      is ForwardedExposedPortUiData -> exposedPorts
      is ForwardedDirectPortUiData -> directForwardPorts
      else -> throw IllegalStateException("Unknown forwarded port type: ${portUiData::class.java.simpleName}")
    }
  }

  private fun updateAllForwardedPortsList() {
    // Rebuilt from scratch on each change, so observers of allForwardedPorts see a clear followed
    // by re-adds, not a single insert or removal.
    allForwardedPorts.clear()
    allForwardedPorts.addAll(reverseForwardPorts)
    allForwardedPorts.addAll(directForwardPorts)
    allForwardedPorts.addAll(exposedPorts)
  }
}
