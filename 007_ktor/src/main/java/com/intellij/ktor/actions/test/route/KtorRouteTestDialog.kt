package com.intellij.ktor.actions.test.route

/** The dialog that names a new test of a route. */
interface KtorRouteTestDialog {
  /**
   * The name entered, read once showAndGet has returned true.
   */
  val testName: String

  /** Shows the dialog; true when it was closed with OK. */
  fun showAndGet(): Boolean
}
