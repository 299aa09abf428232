package com.jetbrains.thinclient.unattendedHost

import com.jetbrains.rd.ide.model.LxGraphicsConfiguration
import com.jetbrains.rd.ide.model.LxRectangle
import java.awt.GraphicsConfiguration

/** The graphics configuration as the backend reads it: the scale and the screen bounds. */
fun GraphicsConfiguration.toModel(): LxGraphicsConfiguration =
  LxGraphicsConfiguration(defaultTransform.scaleX, defaultTransform.scaleY, bounds.let { LxRectangle(it.x, it.y, it.width, it.height) })
