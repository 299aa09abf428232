// Stand-in for the host's editor color schemes: the global scheme's font preferences and text attributes by key, and
// the scheme change topic.
package com.intellij.openapi.editor.colors

import com.intellij.util.messages.Topic

/**
 * A fixed global scheme, monospaced at 13, replaces the platform's configurable schemes; getSize2D
 * ignores the family, unlike the platform's per-family sizes.
 */
class FontPreferences(val fontFamily: String, private val size: Float, val regularSubFamily: String?, val boldSubFamily: String?) {
  fun getSize2D(family: String): Float = size
}

class EditorColorsScheme(val fontPreferences: FontPreferences) {
  private val attributes = java.util.concurrent.ConcurrentHashMap<TextAttributesKey, com.intellij.openapi.editor.markup.TextAttributes>()

  fun getAttributes(key: TextAttributesKey): com.intellij.openapi.editor.markup.TextAttributes? = attributes[key]

  fun setAttributes(key: TextAttributesKey, value: com.intellij.openapi.editor.markup.TextAttributes) {
    attributes[key] = value
  }
}

fun interface EditorColorsListener {
  fun globalSchemeChange(scheme: EditorColorsScheme?)
}

class EditorColorsManager private constructor() {
  val globalScheme = EditorColorsScheme(FontPreferences(java.awt.Font.MONOSPACED, 13f, null, null))

  companion object {
    @JvmField
    val TOPIC: Topic<EditorColorsListener> = Topic(EditorColorsListener::class.java)

    private val INSTANCE = EditorColorsManager()

    @JvmStatic
    fun getInstance(): EditorColorsManager = INSTANCE
  }
}
