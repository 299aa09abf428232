// Stand-in for the host's inlay settings panel: the key that marks the elements of its preview.
package com.intellij.codeInsight.hints.settings

import com.intellij.openapi.util.Key

object InlaySettingsPanel {
  @JvmField
  val PREVIEW_KEY: Key<Any> = Key.create("inlay.settings.preview")
}
