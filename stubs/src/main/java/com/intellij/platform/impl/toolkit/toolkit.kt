// Stand-in for the host's toolkit of a headless backend: screens, focus delivery and the component under the mouse,
// handed on to AWT.
package com.intellij.platform.impl.toolkit

import java.awt.Component
import java.awt.GraphicsConfiguration
import java.awt.GraphicsEnvironment
import java.awt.MouseInfo
import java.awt.Rectangle
import java.awt.Window
import java.awt.event.FocusEvent
import javax.swing.SwingUtilities

class IdeGraphicsEnvironment private constructor() {
  /** The configuration of the screen that holds most of [bounds]; none without a screen. */
  fun findGraphicsConfigurationFor(bounds: Rectangle): GraphicsConfiguration? {
    if (GraphicsEnvironment.isHeadless()) return null
    return GraphicsEnvironment.getLocalGraphicsEnvironment().screenDevices.map { it.defaultConfiguration }
      .maxByOrNull { it.bounds.intersection(bounds).let { area -> if (area.isEmpty) 0 else area.width * area.height } }
  }

  companion object {
    private val INSTANCE = IdeGraphicsEnvironment()

    @JvmStatic
    fun getInstance(): IdeGraphicsEnvironment = INSTANCE
  }
}

object IdeKeyboardFocusManagerPeer {
  /** Gives [lightweightChild] of [window] the focus; false when it cannot take it. */
  @JvmStatic
  fun deliverFocus(current: Component?, lightweightChild: Component, window: Window, temporary: Boolean,
                   focusedWindowChangeAllowed: Boolean, time: Long, cause: FocusEvent.Cause): Boolean =
    lightweightChild.isFocusable && lightweightChild.requestFocusInWindow(cause)
}

object IdeMouseInfoPeer {
  /** The deepest component under the mouse pointer, if any. */
  @JvmStatic
  fun getComponentUnderCursor(): Component? {
    if (GraphicsEnvironment.isHeadless()) return null
    val location = MouseInfo.getPointerInfo()?.location ?: return null
    return Window.getWindows().filter { it.isShowing && it.bounds.contains(location) }.firstNotNullOfOrNull { window ->
      val point = location.also { SwingUtilities.convertPointFromScreen(it, window) }
      SwingUtilities.getDeepestComponentAt(window, point.x, point.y)
    }
  }
}
