// Stand-in for the host's action utilities: inline actions of a presentation and actions with their own component.
package com.intellij.openapi.actionSystem.ex

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.util.Key
import javax.swing.JComponent

object ActionUtil {
  @JvmField
  val INLINE_ACTIONS: Key<List<AnAction>> = Key.create("INLINE_ACTIONS")
}

interface CustomComponentAction {
  fun createCustomComponent(presentation: Presentation, place: String): JComponent
}
