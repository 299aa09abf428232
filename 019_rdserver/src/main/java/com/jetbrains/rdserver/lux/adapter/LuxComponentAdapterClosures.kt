package com.jetbrains.rdserver.lux.adapter

import java.awt.Component
import java.awt.KeyboardFocusManager
import java.awt.Window
import java.beans.PropertyChangeEvent
import java.beans.PropertyChangeListener
import java.util.function.Consumer
import javax.swing.SwingUtilities

/** The component that takes input in a bound window changed: the client's cursor follows it. */
class LuxComponentAdapterTrackInputLocationClosure(private val adapter: LuxComponentAdapter) : Consumer<Component?> {
  override fun accept(component: Component?) {
    // Null means the focus left the window; the cursor then stays where it was.
    if (component != null) adapter.updateCursor()
  }
}

/** Hands [listener] the focus owner when it lies in [window], and null when the focus leaves it. */
class LuxComponentAdapterTrackFocusedComponentInWindowKfmListenerClosure(
  private val focusManager: KeyboardFocusManager,
  private val window: Window,
  private val listener: Consumer<Component?>,
) : PropertyChangeListener {
  override fun propertyChange(event: PropertyChangeEvent) {
    // Other focus manager properties, such as the focused window, are ignored.
    if (event.propertyName != "focusOwner") return
    val owner = focusManager.focusOwner
    // The window itself may own the focus, so it is checked on its own as well as through its
    // ancestors.
    listener.accept(owner?.takeIf { SwingUtilities.getWindowAncestor(it) == window || it == window })
  }
}
