// Stand-in for the host's highlighter layers.
package com.intellij.openapi.editor.markup

object HighlighterLayer {
  const val SYNTAX: Int = 1000
}
