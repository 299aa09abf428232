// Stand-in for the host's result of a command line: an exit code and a message.
package com.intellij.ide

class CliResult(val exitCode: Int, val message: String?) {
  override fun toString(): String = if (message == null) "$exitCode" else "$exitCode: $message"

  companion object {
    @JvmField
    val OK: CliResult = CliResult(0, null)
  }
}
