package com.intellij.jpa.jpb.model.ui.dialog

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper

/** A dialog of the JPA model: OK applies the user's choices through [commit]. */
abstract class HDialogWrapper(val project: Project) : DialogWrapper(project) {
  /** Applies the dialog's choices. */
  abstract fun commit()

  /** The name of the settings page that the dialog links to, or null for none. */
  open fun getConfigurableName(): String? = null

  /**
   * Commit runs first; if it throws, the dialog is not closed.
   */
  override fun doOKAction() {
    commit()
    super.doOKAction()
  }
}
