// Stand-in for the maker's remote-control protocol model: the text rendering properties and font metrics that the
// client reports to the host.
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.ide.model.LxTextAntiAliasing

enum class FontType { UI, Editor, Monospaced }

data class FontMetricsKey(
  val fontType: FontType,
  val style: Int,
  val fontSize: Float,
  val monitorScale: Float,
  val antiAliasing: LxTextAntiAliasing,
  val fractionalMetrics: Boolean,
)

class CharacterAdvances(val asciiAdvances: FloatArray, val hanCharWidth: Float, val koreanCharWidth: Float)

class FontMetrics(val key: FontMetricsKey, val advances: CharacterAdvances)

class RemoteTextRenderingProperties(
  val uiAntiAliasing: LxTextAntiAliasing,
  val uiFractionalMetrics: Boolean,
  val editorAntiAliasing: LxTextAntiAliasing,
  val editorFractionalMetrics: Boolean,
  val fontMetrics: List<FontMetrics>,
)
