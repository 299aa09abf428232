// Stand-in for the host's inlay presentations: a hint's text and the insets around it, as they would be laid out.
package com.intellij.codeInsight.hints.presentation

interface InlayPresentation

class TextInlayPresentation(val text: String, val small: Boolean) : InlayPresentation

class InsetInlayPresentation(val presentation: InlayPresentation, val left: Int, val right: Int, val top: Int, val down: Int) : InlayPresentation

class PresentationFactory {
  fun smallText(text: String): InlayPresentation = TextInlayPresentation(text, true)

  fun inset(base: InlayPresentation, left: Int = 0, right: Int = 0, top: Int = 0, down: Int = 0): InlayPresentation =
    InsetInlayPresentation(base, left, right, top, down)
}
