package com.jetbrains.thinclient.lux.adapter

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.thinclient.lux.swing.LuxFrontendPanel
import java.awt.event.HierarchyEvent
import java.awt.event.HierarchyListener

/** Reports the panel's visibility and position to the backend when the panel is added to or removed from a window. */
class LuxPanelParentListener(private val lifetime: Lifetime, private val panel: LuxFrontendPanel) : HierarchyListener {
  override fun hierarchyChanged(e: HierarchyEvent) {
    // Skips events after the lifetime ends and any event without the PARENT_CHANGED bit, such as a
    // plain showing change.
    if (lifetime.isNotAlive || e.changeFlags and HierarchyEvent.PARENT_CHANGED.toLong() == 0L) return
    panel.adapter.setVisible(panel.isShowing)
    // Position is sent only while the panel shows; a hidden panel reports just its visibility.
    if (panel.isShowing) panel.adapter.updatePositionForModel()
  }
}
