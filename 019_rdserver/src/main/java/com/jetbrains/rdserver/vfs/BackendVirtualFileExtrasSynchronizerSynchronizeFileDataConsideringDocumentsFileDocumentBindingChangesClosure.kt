/*
 * Builds a per-file binding listener for a callbackFlow: it pushes Unit once at creation, then
 * again whenever a document is bound to or unbound from that file.
 */
package com.jetbrains.rdserver.vfs

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.impl.FileDocumentBindingListener
import com.intellij.openapi.vfs.VirtualFile
import kotlin.Unit
import kotlinx.coroutines.channels.ProducerScope

internal class BackendVirtualFileExtrasSynchronizerSynchronizeFileDataConsideringDocumentsFileDocumentBindingChangesClosure(private val virtualFile: VirtualFile) : suspend (ProducerScope<Unit>) -> FileDocumentBindingListener {

  override suspend fun invoke(producerScope: ProducerScope<Unit>): FileDocumentBindingListener {
    fun listenerFor(scope: ProducerScope<Unit>) = object : FileDocumentBindingListener {
      override fun fileDocumentBindingChanged(document: Document, oldFile: VirtualFile?, file: VirtualFile?) {
        // Matching the old file catches unbinding, and matching the new file catches binding.
        if (file == virtualFile || oldFile == virtualFile) {
          scope.trySend(Unit)
        }
      }
    }

    // This first signal makes the collector send the file's extras once before any change.
    producerScope.trySend(Unit)

    return listenerFor(producerScope)
  }
}
