// Stand-in for the maker's conversion of protocol icons: a named icon that paints nothing (nothing is rendered here).
package com.jetbrains.rd.ui.icons

import com.jetbrains.rd.ide.model.IconModel
import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

fun IconModel.fromModel(): Icon = object : Icon {
  override fun paintIcon(c: Component?, g: Graphics?, x: Int, y: Int) {}
  override fun getIconWidth(): Int = 16
  override fun getIconHeight(): Int = 16
  override fun toString(): String = description
}

/** An icon as a protocol model, described by its text. */
fun Icon.toModel(): IconModel = IconModel(toString())
