package com.jetbrains.rdserver.lux.adapter

import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.ide.model.LxPanel
import com.jetbrains.rdserver.lux.services.LuxHostConnection
import java.awt.Color
import java.awt.Font
import java.awt.FontMetrics
import java.awt.Graphics2D
import java.awt.GraphicsConfiguration
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/**
 * Paints a bound window into a back buffer of the window's size and sends each flushed frame to the client's panel.
 */
class LuxGraphicsAdapter(val connection: LuxHostConnection, private val panel: LxPanel, private val adapter: LuxComponentAdapter) {
  private var color: Color = Color.BLACK
  private var background: Color = Color.WHITE
  private var font: Font? = null
  private var graphicsConfiguration: GraphicsConfiguration? = null
  private var operations = 0

  var backBuffer: BufferedImage = createBuffer()
    private set

  /**
   * A window of zero width or height still gets a 1x1 buffer, since BufferedImage rejects zero
   * sizes.
   */
  private fun createBuffer(): BufferedImage =
    BufferedImage(adapter.window.width.coerceAtLeast(1), adapter.window.height.coerceAtLeast(1), BufferedImage.TYPE_INT_ARGB)

  /** Graphics that paint into the back buffer, with the colours and font set for the window; each counts as one operation. */
  fun createGraphics(): Graphics2D {
    // When the window's size changes, a fresh buffer replaces the old one and what was painted
    // before is lost.
    if (backBuffer.width != adapter.window.width.coerceAtLeast(1) || backBuffer.height != adapter.window.height.coerceAtLeast(1)) {
      backBuffer = createBuffer()
    }
    operations++
    return backBuffer.createGraphics().also { graphics ->
      graphics.color = color
      graphics.background = background
      font?.let { graphics.font = it }
    }
  }

  /**
   * The graphics are disposed of at once, and asking for metrics adds no operation.
   */
  fun getFontMetrics(font: Font): FontMetrics = backBuffer.createGraphics().let { graphics -> graphics.getFontMetrics(font).also { graphics.dispose() } }

  fun setColor(c: Color) {
    color = c
  }

  fun setBackground(c: Color) {
    background = c
  }

  fun setFont(f: Font) {
    font = f
  }

  fun setGraphicsConfiguration(gc: GraphicsConfiguration) {
    graphicsConfiguration = gc
  }

  fun drawOperationsCollected(): Int = operations

  fun clear() {
    // Only the count is reset; the buffer keeps its pixels.
    operations = 0
  }

  /** Sends the back buffer to the client as the panel's frame (a PNG image). */
  fun flush() {
    // Every flush encodes the whole buffer as a PNG, however little of it changed.
    panel.graphics.frame.set(ByteArrayOutputStream().also { ImageIO.write(backBuffer, "png", it) }.toByteArray())
  }

  fun dispose() {
    backBuffer.flush()
  }
}
