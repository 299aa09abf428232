package com.intellij.cwm.plugin.common.toolWindow

import com.intellij.openapi.wm.RegisterToolWindowTask

/**
 * A guest's project gets this window hidden, and a controller's project gets none, as the startup
 * test checks.
 */
object CodeWithMeToolWindowFactory {
  /** The session's tool window: its users and their following. */
  val toolWindowTask = RegisterToolWindowTask(id = "Collaboration")
}
