// Stand-in for the maker's conversions between AWT values and the remote UI protocol's.
package com.jetbrains.rd.platform.codeWithMe.lux

import com.jetbrains.rd.ide.model.LxCursor
import com.jetbrains.rd.ide.model.LxPoint
import com.jetbrains.rd.ide.model.LxRectangle
import com.jetbrains.rd.ide.model.LxSize
import com.jetbrains.rd.ide.model.LxTextAntiAliasing
import java.awt.Cursor
import java.awt.Dimension
import java.awt.Point
import java.awt.Rectangle
import java.awt.RenderingHints

fun fromLx(size: LxSize): Dimension = Dimension(size.width, size.height)

fun fromLx(rectangle: LxRectangle): Rectangle = Rectangle(rectangle.x, rectangle.y, rectangle.width, rectangle.height)

fun fromLx(cursor: LxCursor): Cursor = Cursor.getPredefinedCursor(cursor.type)

fun Dimension.toLx(): LxSize = LxSize(width, height)

fun Point.toLx(): LxPoint = LxPoint(x, y)

fun Any?.textAntiAliasingHintToLx(): LxTextAntiAliasing = when (this) {
  RenderingHints.VALUE_TEXT_ANTIALIAS_OFF -> LxTextAntiAliasing.Off
  RenderingHints.VALUE_TEXT_ANTIALIAS_ON, RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT, RenderingHints.VALUE_TEXT_ANTIALIAS_GASP -> LxTextAntiAliasing.Gray
  else -> LxTextAntiAliasing.Lcd
}

fun toAwtHint(antiAliasing: LxTextAntiAliasing): Any = when (antiAliasing) {
  LxTextAntiAliasing.Off -> RenderingHints.VALUE_TEXT_ANTIALIAS_OFF
  LxTextAntiAliasing.Gray -> RenderingHints.VALUE_TEXT_ANTIALIAS_ON
  LxTextAntiAliasing.Lcd -> RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB
}

fun Any?.fractionalMetricsEnabled(): Boolean = this == RenderingHints.VALUE_FRACTIONALMETRICS_ON

fun fractionalMetricsAwtHint(enabled: Boolean): Any =
  if (enabled) RenderingHints.VALUE_FRACTIONALMETRICS_ON else RenderingHints.VALUE_FRACTIONALMETRICS_OFF
