// Stand-in for the host's form panel: applies its bound fields to their properties.
package com.intellij.openapi.ui

import javax.swing.BoxLayout
import javax.swing.JPanel

class DialogPanel : JPanel() {
  internal val applyCallbacks = mutableListOf<() -> Unit>()

  init {
    layout = BoxLayout(this, BoxLayout.Y_AXIS)
  }

  fun apply() {
    applyCallbacks.forEach { it() }
  }
}
