package com.jetbrains.rdserver.toolWindow

import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.impl.InternalDecorator
import java.awt.BorderLayout

/** Holds a client's tool window component; the client draws the header itself. */
class BackendToolwindowHeaderDecorator(private val toolWindow: BackendToolWindow) : InternalDecorator(BorderLayout()) {
  /**
   * Asking the decorator for its window gives the client's tool window.
   */
  override fun getToolWindow(): ToolWindow = toolWindow
}
