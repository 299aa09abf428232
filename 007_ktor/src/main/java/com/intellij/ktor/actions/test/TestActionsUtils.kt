package com.intellij.ktor.actions.test

import com.intellij.ide.starters.shared.TextValidationFunction
import com.intellij.ktor.KtorStarterBundle
import com.intellij.ktor.actions.calculateRouteMethodName

object TestActionsUtils {
  /** The test's name for a route and HTTP method: ("/api/{id}", "get") gives "testGetApiId". */
  fun calculateTestName(route: String, methodName: String): String = "test" + calculateRouteMethodName(route, methodName, uppercase = true)

  /**
   * A name containing a slash gets the error message; any other name gets null, meaning valid.
   */
  val CHECK_NO_SLASHES = TextValidationFunction { text -> KtorStarterBundle.message("ktor.test.name.has.slashes").takeIf { '/' in text } }
}
