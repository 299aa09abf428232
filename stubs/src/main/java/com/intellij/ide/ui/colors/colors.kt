// Stand-in for the host's serializable colour ids: a colour by its RGB value.
package com.intellij.ide.ui.colors

import java.awt.Color

data class ColorId(val rgb: Int)

fun Color.rpcId(): ColorId = ColorId(rgb)
