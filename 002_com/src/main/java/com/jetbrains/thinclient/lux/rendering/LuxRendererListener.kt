package com.jetbrains.thinclient.lux.rendering

/** Hears of each frame that a renderer draws. */
fun interface LuxRendererListener {
  /**
   * The renderer's image size, width times height times 4.
   */
  fun frameRendered(bitmapSizeInBytes: Long)
}
