// Stand-in for the host's checks of the starter wizards' text fields: a field carries its checks, and the first one
// that fails gives the field's error.
package com.intellij.ide.starters.shared

import com.intellij.openapi.Disposable
import com.intellij.ui.dsl.builder.Cell
import javax.swing.JTextField

/** A check of a field's text: the error message, or null when the text passes. */
fun interface TextValidationFunction {
  fun checkText(fieldText: String): String?
}

object ValidationFunctions {
  @JvmField
  val CHECK_NOT_EMPTY = TextValidationFunction { if (it.isBlank()) "The field must not be empty" else null }
}

private const val CHECKS = "starters.textValidation"

/** Gives the field [textValidation] (and [fieldValidation]) and adds it to [validatedTextComponents] until [parentDisposable] goes. */
fun <T : JTextField> Cell<T>.withValidation(
  textValidation: List<TextValidationFunction>,
  fieldValidation: TextValidationFunction?,
  validatedTextComponents: MutableList<JTextField>,
  parentDisposable: Disposable,
): Cell<T> = apply {
  component.putClientProperty(CHECKS, textValidation + listOfNotNull(fieldValidation))
  validatedTextComponents += component
}

/** The error of the first of the field's checks that fails, or null. */
fun JTextField.validationError(): String? =
  (getClientProperty(CHECKS) as List<*>?).orEmpty().firstNotNullOfOrNull { (it as TextValidationFunction).checkText(text) }
