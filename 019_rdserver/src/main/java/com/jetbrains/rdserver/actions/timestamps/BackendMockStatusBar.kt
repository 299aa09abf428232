package com.jetbrains.rdserver.actions.timestamps

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.StatusBar

/**
 * The status bar an action sees when a client runs it on the backend: the client's project and editor, and the
 * info text the action sets.
 */
class BackendMockStatusBar(private val project: Project?, private val fileEditor: FileEditor?) : StatusBar {
  /**
   * Starts null; it changes only through setInfo and is seen only through getInfo.
   */
  private var info: String? = null

  /**
   * The project and editor are fixed at construction and either may be null.
   */
  override fun getProject(): Project? = project

  override fun getCurrentEditor(): FileEditor? = fileEditor

  override fun getInfo(): String? = info

  override fun setInfo(text: String?) {
    info = text
  }
}
