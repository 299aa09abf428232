@file:ApiStatus.Internal

package com.intellij.kubernetes.logs

import com.intellij.ui.JBColor

import java.awt.Color

import org.jetbrains.annotations.ApiStatus

private val ansiCsiRegexCapturingCsiParameter = "".toRegex()

private val ansiSetTitleOscSequence = "".toRegex()

private val basicAnsiColors: Array<Color> = arrayOf(
  JBColor.BLACK,
  JBColor.RED,
  JBColor.GREEN,
  JBColor.YELLOW,
  JBColor.BLUE,
  JBColor.MAGENTA,
  JBColor.CYAN,
  JBColor.WHITE,
)

private val brightAnsiColors: Array<Color> = arrayOf(
  JBColor.DARK_GRAY,
  JBColor.RED.brighter(),
  JBColor.GREEN.brighter(),
  JBColor.YELLOW.brighter(),
  JBColor.BLUE.brighter(),
  JBColor.MAGENTA.brighter(),
  JBColor.CYAN.brighter(),
  JBColor.WHITE.brighter(),
)

/**
 * Indexed 256-color palette.
 */
private val xterm256Colors: Array<Color> = Array<Color>(256) { JBColor.BLACK }.apply {
  // First 16 colors are the basic + bright colors
  for (i in 0..15) {
    this[i] = (basicAnsiColors + brightAnsiColors)[i]
  }

  // Colors 16–231 are a 6×6×6 color cube with evenly spaced values 0, 51, …, 255
  for (r in 0..5) {
    for (g in 0..5) {
      for (b in 0..5) {
        val index = 16 + 36 * r + 6 * g + b
        this[index] = JBColor(
          Color(r * 51, g * 51, b * 51),
          Color(r * 51, g * 51, b * 51)
        )
      }
    }
  }

  // Colors 232–255 are a grayscale, ranging from black to almost white.
  for (i in 0..23) {
    this[232 + i] = JBColor(
      Color(i * 11, i * 11, i * 11),
      Color(i * 11, i * 11, i * 11),
    )
  }

  JBColor(123,123)
}

internal fun stripAnsiSetTitleOscSequence(input: String): String {
  return ansiSetTitleOscSequence.replace(input, "")
}

internal fun stripAnsiCsi(input: String): String {
  return ansiCsiRegexCapturingCsiParameter.replace(input, "")
}

internal fun containsAnsiCsi(string: String): Boolean {
  return ansiCsiRegexCapturingCsiParameter.containsMatchIn(string)
}

/**
 * Tokenize a log line into a list of consecutive chunks of plain text with their ANSI CSI segment for coloring.
 *
 * Tokenizes a log line into a list of strings that require the same color, so the log line can be displayed in multiple colors.
 * Parsing failures are wrapped in [KubernetesAnsiParsingException].
 */
internal fun parseStringWithAnsiCsi(input: String): List<AnsiSegment> {
  val matches = ansiCsiRegexCapturingCsiParameter.findAll(input)
  val result = mutableListOf<AnsiSegment>()
  var lastIndex = 0
  var lastCode = ""
  try {
    matches.forEach { match: MatchResult ->
      if (match.range.first > lastIndex) {
        result.add(AnsiSegment(ansiCsi = lastCode, text = input.substring(lastIndex, match.range.first)))
      }
      lastCode = match.value
      lastIndex = match.range.last + 1
    }
    if (lastIndex < input.length) {
      result.add(AnsiSegment(ansiCsi = lastCode, text = input.substring(lastIndex)))
    }
    return result
  }
  catch (e: IllegalArgumentException) {
    throw KubernetesAnsiParsingException(e)
  }
  catch (e: IndexOutOfBoundsException) {
    throw KubernetesAnsiParsingException(e)
  }
}


internal fun ansiCsiToJColor(ansiString: String): Color? {
  val match: String = ansiCsiRegexCapturingCsiParameter.findAll(ansiString)
    .mapNotNull { it.groups[1]?.value }
    .single()

  var textColor: Color? = null
  val codes: List<Int> = match.split(";").mapNotNull { it.toIntOrNull() }

  var i = 0
  while (i < codes.size) {
    when (val code:Int = codes[i]) {
      in 30..37 -> {
        // <ESC>[31m: basic 8 foreground colors (0–7 | text ANSI colors)
        textColor = basicAnsiColors[codes[i]-30]
      }
      in 90..97 -> {
        // <ESC>[91m: bright mode for basic 8 foreground colors (0–7 | text ANSI colors)
        textColor = brightAnsiColors[codes[i]-90]
      }
      38 if (i + 2 < codes.size && codes[i + 1] == 5) -> {
        // 256 colors, ESC[38;5;<X>m: Set color from indexed color table:
        //      000-007: standard colors (as in ESC[30–37m)
        //      008-015: high intensity colors (as in ESC[90–97m)
        //      016-231: 6 × 6 × 6 cube (216 colors): 16 + 36r + 6g + b (0 ≤ r, g, b ≤ 5)
        //      232-255: grayscale from black (232) to almost white (255) in 24 steps
        val colorIndex: Int = codes[(i + 2)]
        textColor = xterm256Colors[colorIndex]
        i += 2
      }
      38 if (i + 4 < codes.size && codes[i + 1] == 2) -> {
        // Color 24 bit: Set color to RGB value: ESC[38;2;<r>;<g>;<b>m: r, etc. have ranges [0,255]
        val r: Int = codes[(i + 2)]
        val g: Int = codes[(i + 3)]
        val b: Int = codes[(i + 4)]
        textColor = JBColor(Color(r, g, b), Color(r, g, b));
        i += 4
      }
      0 -> {
        // Reset / Normal ESC[0m
        textColor = null
      }
    }
    i++
  }
  return textColor;
}
