// Stand-in for the frontend's rich-text helper: marks the attributed parts of backend HTML (<span data-attrs="...">)
// as highlighted spans (<span class="highlighted">).
package com.jetbrains.rdclient.ui

object RichTextHtmlUtils {
  private val attributed = Regex("<span data-attrs=\"[^\"]*\">")

  @JvmStatic
  fun highlightAttributedParts(html: String): String = attributed.replace(html, "<span class=\"highlighted\">")
}
