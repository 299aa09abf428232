// Stand-in for the host's tool windows (their anchors, types and factories) and status bar.
package com.intellij.openapi.wm

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project

enum class ToolWindowAnchor { TOP, LEFT, BOTTOM, RIGHT }

enum class ToolWindowType { DOCKED, FLOATING, SLIDING, WINDOWED }

enum class ToolWindowContentUiType { TABBED, COMBO }


interface ToolWindowFactory {
  fun createToolWindowContent(project: Project, toolWindow: ToolWindow)
  fun init(toolWindow: ToolWindow) {}
  fun shouldBeAvailable(project: Project): Boolean = true
}

/** The status bar of a project's frame: the editor it shows, and an info text. */
interface StatusBar {
  fun getProject(): Project?
  fun getCurrentEditor(): FileEditor?
  fun getInfo(): String?
  fun setInfo(text: String?)
}
