// Stand-in for the host's UI helpers used here: EDT dispatch, cursors, component traversal, layout, colors and
// mnemonics.
package com.intellij.util.ui

import com.intellij.util.containers.JBIterable
import java.awt.Color
import java.awt.Component
import java.awt.Container
import java.awt.Cursor
import java.awt.Font
import javax.swing.SwingUtilities

object UIUtil {
  /** The index, in the shown text, of the character after the first '&' (the mnemonic), or -1. */
  @JvmStatic
  fun getDisplayMnemonicIndex(text: String): Int {
    val index = text.indexOf('&')
    return if (index < 0 || index == text.length - 1) -1 else index
  }

  /** The text without its first mnemonic marker. */
  @JvmStatic
  fun removeMnemonic(text: String): String {
    val index = text.indexOf('&')
    return if (index < 0) text else text.removeRange(index, index + 1)
  }

  @JvmStatic
  fun invokeLaterIfNeeded(runnable: Runnable) {
    if (SwingUtilities.isEventDispatchThread()) runnable.run() else SwingUtilities.invokeLater(runnable)
  }

  @JvmStatic
  fun setCursor(component: Component, cursor: Cursor?) {
    if (component.cursor != cursor) component.cursor = cursor
  }

  /** The font itself: Java2D already falls back to other fonts for characters it lacks. */
  @JvmStatic
  fun getFontWithFallback(font: Font): Font = font

  @JvmStatic
  fun toAlpha(color: Color, alpha: Int): Color = Color(color.red, color.green, color.blue, alpha.coerceIn(0, 255))

  @JvmStatic
  fun layoutRecursively(component: Component) {
    if (component !is Container) return
    component.doLayout()
    component.components.forEach(::layoutRecursively)
  }

  @JvmStatic
  fun uiTraverser(root: Component): Traverser = Traverser(root)

  class Traverser(private val root: Component) {
    fun preOrderDfsTraversal(): JBIterable<Component> = JBIterable.from(buildList { collect(root) })

    private fun MutableList<Component>.collect(component: Component) {
      add(component)
      (component as? Container)?.components?.forEach { collect(it) }
    }
  }
}
