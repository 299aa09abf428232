// Stand-in for the host's icon made of layers painted one over another.
package com.intellij.ui

import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

class LayeredIcon(val layers: List<Icon>) : Icon {
  /** An icon of [layerCount] empty layers, each set by [setIcon]. */
  constructor(layerCount: Int) : this(MutableList<Icon>(layerCount) { LayeredIcon(emptyList()) })

  fun setIcon(icon: Icon?, layer: Int) {
    (layers as MutableList<Icon>)[layer] = icon ?: LayeredIcon(emptyList())
  }

  override fun paintIcon(c: Component?, g: Graphics?, x: Int, y: Int) = layers.forEach { it.paintIcon(c, g, x, y) }
  override fun getIconWidth(): Int = layers.maxOfOrNull { it.iconWidth } ?: 0
  override fun getIconHeight(): Int = layers.maxOfOrNull { it.iconHeight } ?: 0

  companion object {
    @JvmStatic
    fun layeredIcon(icons: () -> Array<Icon>): LayeredIcon = LayeredIcon(icons().toList())

    @JvmStatic
    fun layeredIcon(icons: Array<Icon>): LayeredIcon = LayeredIcon(icons.toList())
  }
}
