// Stand-in for the host's operating-system checks.
package com.intellij.openapi.util

object SystemInfoRt {
  private val osName = System.getProperty("os.name").lowercase()

  @JvmField
  val isWindows: Boolean = osName.startsWith("windows")

  @JvmField
  val isMac: Boolean = osName.startsWith("mac")

  @JvmField
  val isUnix: Boolean = !isWindows
}
