// Stand-in for the host's app-starter contract: the command a first command-line word selects.
package com.intellij.openapi.application

import com.intellij.ide.CliResult

interface ApplicationStarter {
  val isHeadless: Boolean
    get() = true

  /** Where [main] runs: [NON_MODAL] on the EDT, [ANY_MODALITY] on the EDT in any modality, [NOT_IN_EDT] off it. */
  val requiredModality: Int
    get() = NON_MODAL

  val canProcessExternalCommandLine: Boolean
    get() = false

  fun premain(args: List<String>) {}

  fun main(args: List<String>)

  suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult =
    throw UnsupportedOperationException("Class ${javaClass.name} must implement `processExternalCommandLine()`")

  companion object {
    const val NON_MODAL: Int = 1
    const val ANY_MODALITY: Int = 2
    const val NOT_IN_EDT: Int = 3
  }
}
