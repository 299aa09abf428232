package com.jetbrains.rdserver.ui.converters.utils

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.converters.utils.ComponentConverterUtil.getControlVisibility
import java.beans.PropertyChangeListener
import javax.swing.JComponent

/** Sends a component's property changes to its control while the conversion's lifetime lives. */
object ComponentPropertiesTrackerUtil {
  /** The control follows the component's enabled state, visibility and tooltip, when the options track changes. */
  fun trackComponentDefaultProperties(component: JComponent, trackOptions: TrackOptions, control: BeControl, lifetime: Lifetime) {
    // Without change tracking the control keeps the values it got at conversion, and no listener
    // is added.
    if (!trackOptions.componentChangeTrack) return
    val listener = PropertyChangeListener { event ->
      when (event.propertyName) {
        "enabled" -> control.enabled.set(component.isEnabled)
        "visible" -> control.visible.set(component.getControlVisibility())
        JComponent.TOOL_TIP_TEXT_KEY -> control.tooltip.set(component.toolTipText)
      }
    }
    // The listener is added only while the lifetime is alive and is removed when it ends, so the
    // component stops updating the control once the conversion is gone.
    lifetime.bracketIfAlive({ component.addPropertyChangeListener(listener) }, { component.removePropertyChangeListener(listener) })
  }

  /** Calls [handler] with the component's client property [name] now and, when the options track changes, on each change. */
  fun trackComponentNamedProperty(component: JComponent, name: String, trackOptions: TrackOptions, lifetime: Lifetime, handler: (Any?) -> Unit) {
    // The current value is handed over even when changes are not tracked.
    handler(component.getClientProperty(name))
    if (!trackOptions.componentChangeTrack) return
    val listener = PropertyChangeListener { event -> handler(event.newValue) }
    // Registered for [name] only, so other property changes never reach [handler].
    lifetime.bracketIfAlive({ component.addPropertyChangeListener(name, listener) }, { component.removePropertyChangeListener(name, listener) })
  }
}
