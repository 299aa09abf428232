// Stand-in for the host's frontend process info: whether this frontend of the split mode is a guest or a controller,
// set by the system property `intellij.frontend.process.kind` (`guest` or `controller`; neither when not set).
package com.intellij.platform.frontend.split

object FrontendProcessInfo {
  private val kind: String?
    get() = System.getProperty("intellij.frontend.process.kind")

  fun isGuest(): Boolean = kind == "guest"

  fun isController(): Boolean = kind == "controller"
}
