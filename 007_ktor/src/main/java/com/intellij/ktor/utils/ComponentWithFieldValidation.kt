package com.intellij.ktor.utils

import com.intellij.ide.starters.shared.validationError
import com.intellij.openapi.Disposable
import com.intellij.openapi.ui.ValidationInfo
import javax.swing.JTextField

/** A form whose text fields carry checks (registered with withValidation into [validatedTextComponents]). */
interface ComponentWithFieldValidation {
  /**
   * Fields are checked in list order, so the first registered failing field decides the message.
   */
  val validatedTextComponents: MutableList<JTextField>
  val parentDisposable: Disposable

  /** The first failed check of the registered fields, or null when all pass. */
  fun validateFields(): ValidationInfo? =
    validatedTextComponents.firstNotNullOfOrNull { field -> field.validationError()?.let(::ValidationInfo) }
}
