package com.jetbrains.rdserver.fileEditors

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.fileEditor.FileEditor
import com.jetbrains.rd.ide.model.RdFileEditorId
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/** The file editors a client has open in a project, by the ids it knows them under (a per-client service). */
class BackendFileEditorHost {
  /**
   * Ids start at 1 and are never reused.
   */
  private val ids = AtomicInteger()
  private val editors = ConcurrentHashMap<RdFileEditorId, FileEditor>()

  fun getEditor(id: RdFileEditorId): FileEditor? = editors[id]

  /** The id of [editor], given on first request. */
  fun getId(editor: FileEditor): RdFileEditorId = synchronized(editors) {
    // The lock stops two first requests from giving one editor two ids. The lookup scans every
    // entry, comparing editors with ==.
    editors.entries.firstOrNull { it.value == editor }?.key ?: RdFileEditorId(ids.incrementAndGet()).also { editors[it] = editor }
  }

  companion object {
    fun getInstance(session: ClientProjectSession): BackendFileEditorHost = session.getService(BackendFileEditorHost::class.java)
  }
}
