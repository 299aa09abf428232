// Stand-in for the host's focus manager: the focus owner of the keyboard focus manager.
package com.intellij.openapi.wm

import java.awt.Component
import java.awt.KeyboardFocusManager

class IdeFocusManager private constructor() {
  val focusOwner: Component?
    get() = KeyboardFocusManager.getCurrentKeyboardFocusManager().focusOwner

  /** Moves the focus to the focused window's default component. */
  fun requestDefaultFocus(forced: Boolean) {
    KeyboardFocusManager.getCurrentKeyboardFocusManager().focusedWindow?.requestFocus()
  }

  companion object {
    private val INSTANCE = IdeFocusManager()

    @JvmStatic
    fun getGlobalInstance(): IdeFocusManager = INSTANCE
  }
}
