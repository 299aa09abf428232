package com.jetbrains.rdserver.daemon

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.markup.HighlighterLayer
import com.jetbrains.rd.ide.model.HighlighterPropertiesModel
import com.jetbrains.rd.ide.model.TextAttributesKeyModel

/** What a client needs to draw the backend's highlighters. */
object BackendHighlighterRegistrationsHost {
  /** Highlighters of [key] lie on the syntax layer and do not grow with text typed at their ends. */
  fun createDefaultProperties(key: TextAttributesKey): HighlighterPropertiesModel =
    HighlighterPropertiesModel(HighlighterLayer.SYNTAX, greedyToLeft = false, greedyToRight = false)
}

/**
 * Only the key's external name is sent to the client, not its attributes.
 */
fun TextAttributesKey.toModel(): TextAttributesKeyModel = TextAttributesKeyModel(externalName)
