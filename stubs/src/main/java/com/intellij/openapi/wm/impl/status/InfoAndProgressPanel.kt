// Stand-in for the host's status-bar panel of progress: the mark of its balloons that are never shown.
package com.intellij.openapi.wm.impl.status

object InfoAndProgressPanel {
  @JvmField
  val FAKE_BALLOON: Any = "FAKE_BALLOON"
}
