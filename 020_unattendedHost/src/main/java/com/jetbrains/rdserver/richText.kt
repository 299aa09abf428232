package com.jetbrains.rdserver

import com.intellij.ui.SimpleTextAttributes
import com.jetbrains.ide.model.uiautomation.RichTextModel
import com.jetbrains.ide.model.uiautomation.RichTextPart
import java.awt.Color

/** This text as one rich-text part with the attributes' colour and style. */
fun String.toRichText(attributes: SimpleTextAttributes): RichTextModel =
  RichTextModel(listOf(RichTextPart(this, attributes.fgColor, attributes.style)))

/** This text as one plain rich-text part of [foreground] colour (the default colour when null). */
fun String.toRichText(foreground: Color?): RichTextModel = toRichText(SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, foreground))
