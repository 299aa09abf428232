// Stand-in for the maker's undo manager of a backend with remote clients: one undo and one redo stack of the
// project's undoable actions, which the spy hears of; stack sizes per document.
package com.jetbrains.rd.platform.codeWithMe.undo

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.command.UndoConfirmationPolicy
import com.intellij.openapi.command.impl.UndoSpy
import com.intellij.openapi.command.impl.UndoableActionType
import com.intellij.openapi.command.undo.DocumentReference
import com.intellij.openapi.command.undo.UndoManager
import com.intellij.openapi.command.undo.UndoableAction
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.RdFileId

abstract class RdAbstractUndoManager(protected val project: Project) : UndoManager() {
  /** A document a client knows, under its file id. */
  data class FileDocumentReference(val fileId: RdFileId, val docRef: DocumentReference)

  private val undoStack = ArrayDeque<UndoableAction>()
  private val redoStack = ArrayDeque<UndoableAction>()
  private val spy: UndoSpy by lazy { createUndoSpy() }
  private var undoInProgress = false
  private var redoInProgress = false

  protected abstract fun createUndoSpy(): UndoSpy

  protected abstract fun canUseOriginator(): Boolean

  abstract fun getFileId(session: ClientAppSession, docRef: DocumentReference): RdFileId?

  /** Records [action], done by the command [commandName], and tells the spy. */
  fun undoableActionPerformed(action: UndoableAction, commandName: String?) {
    spy.commandStarted(project, UndoConfirmationPolicy.DEFAULT)
    synchronized(this) {
      undoStack.addLast(action)
      redoStack.clear()
    }
    spy.undoableActionAdded(project, action, if (action.isGlobal()) UndoableActionType.GLOBAL else UndoableActionType.OTHER)
    spy.commandFinished(project, commandName, null, false)
  }

  override fun undo(editor: FileEditor?) = undoOrRedo(editor, true)

  override fun redo(editor: FileEditor?) = undoOrRedo(editor, false)

  override fun isUndoInProgress(): Boolean = undoInProgress

  override fun isRedoInProgress(): Boolean = redoInProgress

  /** The documents of the recorded actions that [session] knows, with their file ids. */
  protected fun getDocRefs(session: ClientAppSession, fileEditor: FileEditor?): List<FileDocumentReference> =
    synchronized(this) { (undoStack + redoStack).flatMap { it.getAffectedDocuments().orEmpty().filterNotNull() } }
      .distinct().mapNotNull { docRef -> getFileId(session, docRef)?.let { FileDocumentReference(it, docRef) } }

  protected fun isUndoRedoAvailable(fileEditor: FileEditor?, isUndo: Boolean): Boolean =
    synchronized(this) { if (isUndo) undoStack.isNotEmpty() else redoStack.isNotEmpty() }

  protected fun undoOrRedo(fileEditor: FileEditor?, isUndo: Boolean) {
    val action = synchronized(this) { (if (isUndo) undoStack.removeLastOrNull() else redoStack.removeLastOrNull()) } ?: return
    if (isUndo) undoInProgress = true else redoInProgress = true
    try {
      if (isUndo) action.undo() else action.redo()
    }
    finally {
      undoInProgress = false
      redoInProgress = false
    }
    synchronized(this) { (if (isUndo) redoStack else undoStack).addLast(action) }
    spy.undoRedoPerformed(project, fileEditor, isUndo)
  }

  /** The number of recorded actions on [docRef] (of all actions when null) in the undo or redo stack. */
  protected fun getStackSize(docRef: DocumentReference?, isUndo: Boolean): Int = synchronized(this) {
    (if (isUndo) undoStack else redoStack).count { docRef == null || it.getAffectedDocuments().orEmpty().contains(docRef) }
  }

  protected fun flushCurrentCommandMerger() {
    spy.commandMergerFlushed(project)
  }

  protected fun clearStacks(fileEditor: FileEditor?) = synchronized(this) {
    undoStack.clear()
    redoStack.clear()
  }

  protected fun dumpState(fileEditor: FileEditor?, title: String): String =
    synchronized(this) { "$title: undo ${undoStack.size}, redo ${redoStack.size}" }
}
