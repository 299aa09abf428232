package com.jetbrains.rdserver.filters

import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.markup.TextAttributes

/** The key whose attributes in [scheme] are [attributes], so that a client can draw them by key; none if no key has them. */
internal fun tryRecoverKey(scheme: EditorColorsScheme, attributes: TextAttributes?): TextAttributesKey? {
  attributes ?: return null
  // Scans every registered key; when several keys have equal attributes in the scheme, the first
  // one found wins.
  return TextAttributesKey.getAllKeys().firstOrNull { scheme.getAttributes(it) == attributes }
}
