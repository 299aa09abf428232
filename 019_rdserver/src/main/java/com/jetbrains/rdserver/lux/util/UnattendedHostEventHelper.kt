/*
 * Converts a client's Lx mouse, wheel or key event into the matching AWT event aimed at a Swing
 * component of the given window, dispatches it through the IDE event queue and returns it. Mouse
 * events go to the component of lastPressed when one is passed, otherwise to the deepest component
 * under the point. Key events go to the keyboard focus owner. The object keeps no state of its
 * own.
 */
package com.jetbrains.rdserver.lux.util

import com.intellij.ide.IdeEventQueue
import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.ide.model.LxEvent
import com.jetbrains.rd.ide.model.LxKeyEvent
import com.jetbrains.rd.ide.model.LxMouseEvent
import com.jetbrains.rd.ide.model.LxMouseEventType
import java.awt.AWTEvent
import java.awt.KeyboardFocusManager
import java.awt.Window
import java.awt.event.MouseEvent
import java.awt.event.MouseWheelEvent
import java.awt.event.KeyEvent
import javax.swing.SwingUtilities

/** Turns a client's input on a window into the AWT event of the component under it and dispatches that. */
object UnattendedHostEventHelper {
  fun convertAndDispatchLxEvent(session: ClientAppSession, event: LxEvent, window: Window, lastPressed: MouseEvent?): AWTEvent? {
    val awtEvent = when (event) {
      is LxMouseEvent -> {
        // When no component lies at (x, y), the window itself is the target.
        val target = lastPressed?.component ?: SwingUtilities.getDeepestComponentAt(window, event.x, event.y) ?: window
        // Client coordinates are relative to the window, so they are converted to the target: for
        // a target whose origin is at (40, 30) in the window, (100, 50) becomes (60, 20).
        val point = SwingUtilities.convertPoint(window, event.x, event.y, target)
        val id = when (event.type) {
          LxMouseEventType.Pressed -> MouseEvent.MOUSE_PRESSED
          LxMouseEventType.Released -> MouseEvent.MOUSE_RELEASED
          LxMouseEventType.Clicked -> MouseEvent.MOUSE_CLICKED
          LxMouseEventType.Moved -> MouseEvent.MOUSE_MOVED
          LxMouseEventType.Dragged -> MouseEvent.MOUSE_DRAGGED
          LxMouseEventType.Wheel -> MouseEvent.MOUSE_WHEEL
        }
        // Wheel events scroll by units with an amount of 3 and the client's rotation. Other mouse
        // events get a click count of 1 only for MOUSE_CLICKED and 0 otherwise.
        if (id == MouseEvent.MOUSE_WHEEL) MouseWheelEvent(target, id, System.currentTimeMillis(), event.modifiers, point.x, point.y, 0, false,
                                                          MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, event.wheelRotation)
        else MouseEvent(target, id, System.currentTimeMillis(), event.modifiers, point.x, point.y,
                        if (id == MouseEvent.MOUSE_CLICKED) 1 else 0, false, event.button)
      }
      is LxKeyEvent -> {
        // Key events ignore any position and go to the focused component, or to the window if
        // nothing has focus.
        val target = KeyboardFocusManager.getCurrentKeyboardFocusManager().focusOwner ?: window
        KeyEvent(target, event.id, System.currentTimeMillis(), event.modifiers, event.keyCode, event.keyChar)
      }
    }
    IdeEventQueue.getInstance().dispatchEvent(awtEvent)
    // A caller can pass a returned MOUSE_PRESSED event back as lastPressed, so that later drags
    // and releases stay on the pressed component.
    return awtEvent
  }
}
