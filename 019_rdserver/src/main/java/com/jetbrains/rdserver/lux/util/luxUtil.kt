package com.jetbrains.rdserver.lux.util

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ide.model.LxGraphicsConfiguration
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.lux.awt.graphics.LuxGraphicsConfiguration
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.converters.toBeModel
import java.awt.GraphicsConfiguration
import java.awt.Rectangle
import javax.swing.JComponent

/** The client's screen as a configuration; none while the client has sent none. */
fun LxGraphicsConfiguration?.fromModel(): GraphicsConfiguration? =
  this?.let { LuxGraphicsConfiguration(Rectangle(bounds.x, bounds.y, bounds.width, bounds.height), scaleX) }

/**
 * [component] as a control of the client that follows the component's changes while [lifetime] lives; the actions
 * run from it take their data from [dataContextComponent].
 */
fun createDirectTransferComponent(lifetime: Lifetime, session: ClientAppSession, component: JComponent,
                                  dataContextComponent: JComponent = component): BeControl {
  // The property is set only when a different component gives the data, and it is cleared when the
  // lifetime ends.
  if (dataContextComponent !== component) {
    component.putClientProperty(DATA_CONTEXT_COMPONENT, dataContextComponent)
    lifetime.onTermination { component.putClientProperty(DATA_CONTEXT_COMPONENT, null) }
  }
  // The returned control keeps following the component until the lifetime ends.
  return component.toBeModel(TrackOptions(session, true), lifetime)
}

/** The client property of a transferred component that names the component its actions take their data from. */
const val DATA_CONTEXT_COMPONENT: String = "rdserver.dataContextComponent"
