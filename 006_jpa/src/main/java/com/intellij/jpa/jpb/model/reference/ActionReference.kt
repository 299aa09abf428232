package com.intellij.jpa.jpb.model.reference

import com.intellij.openapi.util.TextRange

/** The links of generated comments: the text that the user clicks to run an action. */
object ActionReference {
  /** The range in [commentText] of the first group of [regex], the link, or null when the comment has none. */
  @JvmStatic
  fun getTextRangeFromComment(commentText: CharSequence, regex: String): TextRange? =
    Regex(regex).find(commentText)?.groups?.get(1)?.range?.let { TextRange(it.first, it.last + 1) }
}
