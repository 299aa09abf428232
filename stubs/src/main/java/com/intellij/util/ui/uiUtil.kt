// Stand-in for the host's UI helpers: empty texts, images and insets.
package com.intellij.util.ui

import java.awt.GraphicsConfiguration
import java.awt.Insets
import java.awt.image.BufferedImage
import javax.swing.JComponent

/** The text a component shows while it has nothing else to show. */
class StatusText(val owner: JComponent?) {
  var text: String = ""
}

object ImageUtil {
  @JvmStatic
  fun createImage(gc: GraphicsConfiguration?, width: Int, height: Int, type: Int): BufferedImage = BufferedImage(width, height, type)
}

class JBInsets(top: Int, left: Int, bottom: Int, right: Int) : Insets(top, left, bottom, right)
