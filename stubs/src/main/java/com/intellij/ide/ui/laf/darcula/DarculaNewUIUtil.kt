// Stand-in for the host's new-UI painting helpers: paints a component's outline as a rounded frame.
package com.intellij.ide.ui.laf.darcula

import java.awt.Color
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Rectangle
import java.awt.RenderingHints
import java.awt.geom.Area
import java.awt.geom.RoundRectangle2D

object DarculaNewUIUtil {
  fun paintComponentBorder(g: Graphics, r: Rectangle, outline: DarculaUIUtil.Outline?, focused: Boolean, enabled: Boolean, bw: Int, arc: Int) {
    val g2 = g.create() as Graphics2D
    try {
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
      // Uses fixed grays here, unlike the host, which takes the border and focus colours from the
      // current theme.
      g2.color = outline?.color ?: if (focused && enabled) Color.DARK_GRAY else Color.GRAY
      val frame = Area(RoundRectangle2D.Float(r.x.toFloat(), r.y.toFloat(), r.width.toFloat(), r.height.toFloat(), arc.toFloat(), arc.toFloat()))
      val inner = (arc - bw).coerceAtLeast(0).toFloat()
      frame.subtract(Area(RoundRectangle2D.Float((r.x + bw).toFloat(), (r.y + bw).toFloat(), (r.width - 2 * bw).toFloat(), (r.height - 2 * bw).toFloat(), inner, inner)))
      g2.fill(frame)
    }
    finally {
      g2.dispose()
    }
  }
}
