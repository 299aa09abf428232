/*
 * A document-host listener that signals a producer each time the given file's sync state changes;
 * events for other files are ignored.
 */
package com.jetbrains.rdserver.vfs

import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rdserver.document.BackendDocumentHostListener
import kotlinx.coroutines.channels.ProducerScope

/** Emits when the synchronization of [virtualFile]'s document changes. */
internal class BackendVirtualFileExtrasSynchronizerSynchronizeFileDataConsideringDocumentsDocumentSyncStateChangesClosure1x1(
  private val virtualFile: VirtualFile,
  private val producerScope: ProducerScope<Unit>,
) : BackendDocumentHostListener {
  override fun syncStateChanged(file: VirtualFile) {
    // trySend never suspends; if the channel cannot take the signal, it is dropped.
    if (file == virtualFile) producerScope.trySend(Unit)
  }
}
