// Stand-in for the host's tool-window decorator: the panel that holds a window's component.
package com.intellij.openapi.wm.impl

import com.intellij.openapi.wm.ToolWindow
import java.awt.LayoutManager
import javax.swing.JPanel

abstract class InternalDecorator(layout: LayoutManager) : JPanel(layout) {
  abstract fun getToolWindow(): ToolWindow
}
