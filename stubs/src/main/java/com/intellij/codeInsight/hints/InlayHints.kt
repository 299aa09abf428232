// Stand-in for the host's inlay hints: providers (extension point com.intellij.codeInsight.inlayProvider) with their
// settings keys, the collectors that visit a file's elements, and the sink that takes the hints.
package com.intellij.codeInsight.hints

import com.intellij.codeInsight.hints.presentation.InlayPresentation
import com.intellij.codeInsight.hints.presentation.PresentationFactory
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

class SettingsKey<T>(val id: String)

class NoSettings

interface InlayHintsSink {
  fun addBlockElement(offset: Int, relatesToPrecedingText: Boolean, showAbove: Boolean, priority: Int, presentation: InlayPresentation)
}

interface InlayHintsCollector {
  /** Adds the hints of [element] to [sink]; false ends the visit of the file. */
  fun collect(element: PsiElement, editor: Editor, sink: InlayHintsSink): Boolean
}

abstract class FactoryInlayHintsCollector(editor: Editor) : InlayHintsCollector {
  /**
   * Built without the editor here; the platform's factory takes the collector's editor.
   */
  val factory: PresentationFactory = PresentationFactory()
}

interface InlayHintsProvider<T : Any> {
  val key: SettingsKey<T>

  fun createSettings(): T

  /** The collector of [file]'s hints in [editor], or null when the file has none. */
  fun getCollectorFor(file: PsiFile, editor: Editor, settings: T, sink: InlayHintsSink): InlayHintsCollector?
}
