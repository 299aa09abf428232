// Stand-in for the maker's UI-automation helpers: unscaled sizes and popup positions.
package com.jetbrains.rd.ui.bedsl.util

import com.intellij.openapi.ui.popup.Balloon
import com.intellij.util.ui.JBUI
import com.jetbrains.ide.model.uiautomation.BePosition

object BeUtil {
  /** [value] in unscaled pixels. */
  @JvmStatic
  fun descale(value: Int): Int = (value / JBUI.scale(1f)).toInt()

  @JvmStatic
  fun toBePosition(position: Balloon.Position?): BePosition = when (position) {
    Balloon.Position.below -> BePosition.Below
    Balloon.Position.atLeft -> BePosition.Left
    Balloon.Position.atRight -> BePosition.Right
    else -> BePosition.Above
  }
}
