// Stand-in for the host's hyperlink support of consoles: it reads a document's lines.
package com.intellij.execution.impl

import com.intellij.openapi.editor.Document

object EditorHyperlinkSupport {
  /** The text of [line] of [document], with its line break when [includeEol]. */
  @JvmStatic
  fun getLineText(document: Document, line: Int, includeEol: Boolean): String {
    val end = document.getLineEndOffset(line)
    val endWithEol = if (includeEol && end < document.textLength) end + 1 else end
    return document.text.substring(document.getLineStartOffset(line), endWithEol)
  }
}
