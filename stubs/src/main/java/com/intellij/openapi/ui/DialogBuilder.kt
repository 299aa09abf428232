// Stand-in for the host's dialog builder: the center panel, title and named actions of a dialog (not shown here).
package com.intellij.openapi.ui

import javax.swing.JComponent

open class DialogBuilder {
  var centerPanel: JComponent? = null
    private set
  var title: String? = null
    private set
  val actions = mutableListOf<CustomizableAction>()

  class CustomizableAction {
    var text: String? = null
      private set

    fun setText(text: String) {
      this.text = text
    }
  }

  fun setCenterPanel(panel: JComponent) {
    centerPanel = panel
  }

  fun setTitle(title: String) {
    this.title = title
  }

  fun addOkAction(): CustomizableAction = CustomizableAction().also { actions += it }

  fun addCancelAction(): CustomizableAction = CustomizableAction().also { actions += it }
}
