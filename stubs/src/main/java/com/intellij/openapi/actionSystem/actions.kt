// Stand-in for the host's empty action and keyboard shortcuts.
package com.intellij.openapi.actionSystem

import javax.swing.KeyStroke

class EmptyAction : AnAction() {
  override fun actionPerformed(e: AnActionEvent) {}
}

abstract class Shortcut

data class KeyboardShortcut(val firstKeyStroke: KeyStroke, val secondKeyStroke: KeyStroke?) : Shortcut()
