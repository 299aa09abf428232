// Stand-in for the host's undo manager of a project.
package com.intellij.openapi.command.undo

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project

abstract class UndoManager {
  abstract fun undo(editor: FileEditor?)
  abstract fun redo(editor: FileEditor?)
  abstract fun isUndoInProgress(): Boolean
  abstract fun isRedoInProgress(): Boolean

  companion object {
    @JvmStatic
    fun getInstance(project: Project): UndoManager = project.getService(UndoManager::class.java)
  }
}
