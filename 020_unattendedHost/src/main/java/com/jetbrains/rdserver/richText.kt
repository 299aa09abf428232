package com.jetbrains.rdserver

import com.intellij.ui.SimpleTextAttributes
import com.jetbrains.ide.model.uiautomation.RichTextModel
import com.jetbrains.ide.model.uiautomation.RichTextPart

/** This text as one rich-text part with the attributes' colour and style. */
fun String.toRichText(attributes: SimpleTextAttributes): RichTextModel =
  RichTextModel(listOf(RichTextPart(this, attributes.fgColor, attributes.style)))
