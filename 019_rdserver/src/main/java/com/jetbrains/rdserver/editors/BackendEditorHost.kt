package com.jetbrains.rdserver.editors

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Key
import com.jetbrains.rd.ide.model.TextControlId

/** The editors that the backend synchronizes with a client, each under the id of its text control there. */
object BackendEditorHost {
  class Synchronizer(val editor: Editor, val textControlId: TextControlId?)

  /**
   * The synchronizer lives in the editor's user data: it goes with the editor, and a second bind
   * replaces the first.
   */
  private val SYNCHRONIZER_KEY = Key.create<Synchronizer>("rdserver.editor.synchronizer")

  fun bind(editor: Editor, textControlId: TextControlId) {
    editor.putUserData(SYNCHRONIZER_KEY, Synchronizer(editor, textControlId))
  }

  fun getSynchronizer(editor: Editor): Synchronizer? = editor.getUserData(SYNCHRONIZER_KEY)

  /**
   * Null when the editor was never bound.
   */
  fun getTextControlId(editor: Editor): TextControlId? = getSynchronizer(editor)?.textControlId
}

/** The id of this editor's text control on its client, if it is synchronized. */
val Editor.textControlId: TextControlId?
  get() = BackendEditorHost.getTextControlId(this)
