package com.jetbrains.thinclient.lux.rendering

import com.jetbrains.rd.ide.model.LxGraphics
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.thinclient.lux.swing.LuxFrontendPanel
import java.awt.AlphaComposite
import java.awt.Graphics2D
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO

/**
 * Draws what the backend painted into a panel: the last frame of the panel's graphics model, a PNG image, drawn into
 * an image of the panel's size that is made again when the panel's size changes.
 */
class LuxRenderer(lifetime: Lifetime, private val panel: LuxFrontendPanel, private val graphics: LxGraphics) {
  val listeners: MutableCollection<LuxRendererListener> = CopyOnWriteArrayList()
  private var image: BufferedImage? = null

  /**
   * Four bytes per ARGB pixel: a 100 by 50 image is 20000 bytes. It is 0 while there is no image.
   */
  val bitmapSizeInBytes: Long
    get() = image?.let { it.width.toLong() * it.height * 4 } ?: 0

  init {
    graphics.frame.advise(lifetime) { panel.repaint() }
  }

  fun updateRenderer() {
    val width = panel.width
    val height = panel.height
    // A panel with zero width or height gets no image, because BufferedImage rejects empty sizes.
    // Until the next resize, draw then paints nothing.
    image = if (width > 0 && height > 0) BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB) else null
    panel.repaint()
  }

  fun draw(g: Graphics2D) {
    val image = image ?: return
    // The frame is decoded on every paint. A missing frame, or bytes ImageIO cannot read, leaves
    // the panel as it was.
    val frame = graphics.frame.value?.let { ImageIO.read(ByteArrayInputStream(it)) } ?: return
    // Src replaces the old pixels, transparent ones included, rather than blending the new frame
    // over the last one.
    image.createGraphics().apply { composite = AlphaComposite.Src; drawImage(frame, 0, 0, null) }.dispose()
    g.drawImage(image, 0, 0, null)
    listeners.forEach { it.frameRendered(bitmapSizeInBytes) }
  }
}
