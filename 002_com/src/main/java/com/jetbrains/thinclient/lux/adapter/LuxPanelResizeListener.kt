package com.jetbrains.thinclient.lux.adapter

import com.jetbrains.thinclient.lux.swing.LuxFrontendPanel
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent

/** Reports the panel's size and position to the backend when the panel is resized, moved, shown or hidden. */
class LuxPanelResizeListener(private val panel: LuxFrontendPanel) : ComponentAdapter() {
  /**
   * Reported on every resize, including a resize to zero width or height.
   */
  override fun componentResized(e: ComponentEvent) {
    panel.adapter.updateSizeForModel()
  }

  override fun componentMoved(e: ComponentEvent) {
    // Moves of a panel that is not showing are not reported.
    if (panel.isShowing) panel.adapter.updatePositionForModel()
  }

  override fun componentShown(e: ComponentEvent) {
    panel.adapter.setVisible(true)
  }

  override fun componentHidden(e: ComponentEvent) {
    panel.adapter.setVisible(false)
  }
}
