// Stand-in for the host's keys of the hyperlinks' text attributes.
package com.intellij.openapi.editor.colors

object CodeInsightColors {
  @JvmField
  val HYPERLINK_ATTRIBUTES: TextAttributesKey = TextAttributesKey.createTextAttributesKey("HYPERLINK_ATTRIBUTES")

  @JvmField
  val FOLLOWED_HYPERLINK_ATTRIBUTES: TextAttributesKey = TextAttributesKey.createTextAttributesKey("FOLLOWED_HYPERLINK_ATTRIBUTES")
}
