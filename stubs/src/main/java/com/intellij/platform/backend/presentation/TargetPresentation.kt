// Stand-in for the host's presentation of a target: the text shown for it, the text of its container and its icon.
package com.intellij.platform.backend.presentation

import javax.swing.Icon

class TargetPresentation private constructor(val presentableText: String, val containerText: String?, val icon: Icon?) {
  class Builder internal constructor(private val presentableText: String) {
    private var containerText: String? = null
    private var icon: Icon? = null

    fun containerText(text: String?): Builder = apply { containerText = text }

    fun icon(icon: Icon?): Builder = apply { this.icon = icon }

    fun presentation(): TargetPresentation = TargetPresentation(presentableText, containerText, icon)
  }

  companion object {
    @JvmStatic
    fun builder(presentableText: String): Builder = Builder(presentableText)
  }
}
