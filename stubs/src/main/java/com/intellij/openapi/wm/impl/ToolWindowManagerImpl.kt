// Stand-in for the host's tool window manager: registers tool windows by id, hidden until shown.
package com.intellij.openapi.wm.impl

import com.intellij.openapi.wm.RegisterToolWindowTask
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager
import java.util.concurrent.ConcurrentHashMap

open class ToolWindowManagerImpl : ToolWindowManager() {
  private val toolWindows = ConcurrentHashMap<String, ToolWindowImpl>()

  override fun registerToolWindow(task: RegisterToolWindowTask): ToolWindow {
    val toolWindow = ToolWindowImpl(task.id)
    check(toolWindows.putIfAbsent(task.id, toolWindow) == null) { "Tool window ${task.id} is already registered" }
    return toolWindow
  }

  override fun getToolWindow(id: String): ToolWindow? = toolWindows[id]

  /** Shows tool window [id], then runs [runnable]. */
  open fun activateToolWindow(id: String, runnable: Runnable?, autoFocusContents: Boolean) {
    // autoFocusContents is ignored and focus never moves, unlike the platform, which can focus the
    // window's contents; runnable runs at once.
    toolWindows[id]?.show()
    runnable?.run()
  }

  class ToolWindowImpl(private val id: String) : ToolWindow {
    @Volatile
    private var visible = false

    override fun getId(): String = id

    override fun isVisible(): Boolean = visible

    fun show() {
      visible = true
    }

    override fun hide(runnable: Runnable?) {
      visible = false
      runnable?.run()
    }
  }
}
