// Stand-in for the host's link: a button that runs its action when clicked.
package com.intellij.ui.components

import java.awt.event.ActionEvent
import javax.swing.JButton

class ActionLink(text: String, action: (ActionEvent) -> Unit) : JButton(text) {
  init {
    addActionListener { action(it) }
  }
}
