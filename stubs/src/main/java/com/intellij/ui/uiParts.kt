// Stand-in for the host's UI parts: active components, synthetic clicks, splitters and the rules of what a client
// draws itself.
package com.intellij.ui

import com.intellij.openapi.editor.Editor
import java.awt.Component
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.JPanel

interface ActiveComponent {
  fun setActive(active: Boolean)
  fun getComponent(): JComponent
}

object ClickListener {
  /** A click that the backend makes on behalf of a client. */
  class SyntheticClickEvent(source: Component, `when`: Long, modifiers: Int, x: Int, y: Int, clickCount: Int, popupTrigger: Boolean, button: Int) :
    MouseEvent(source, MOUSE_CLICKED, `when`, modifiers, x, y, clickCount, popupTrigger, button)
}

open class JBSplitter : JPanel()

/**
 * Which components a client draws as its own controls: a component marked with [BE_CONTROLIZATION_FORBIDDEN] never,
 * one marked [WELL_BE_CONTROLIZABLE] always.
 */
object RemoteTransferUIManager {
  const val BE_CONTROLIZATION_FORBIDDEN: String = "remoteTransfer.beControlizationForbidden"
  const val WELL_BE_CONTROLIZABLE: String = "remoteTransfer.wellBeControlizable"

  @JvmStatic
  fun isBeControlizationForbiddenInLux(component: JComponent): Boolean = component.getClientProperty(BE_CONTROLIZATION_FORBIDDEN) == true

  @JvmStatic
  fun isBeControlizationForbiddenInLux(editor: Editor): Boolean = isBeControlizationForbiddenInLux(editor.component)

  @JvmStatic
  fun isWellBeControlizable(component: JComponent): Boolean = component.getClientProperty(WELL_BE_CONTROLIZABLE) == true
}
