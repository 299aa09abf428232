/*
 * Wraps one file into a suspend function that, given a callbackFlow's producer scope, returns the
 * document host listener to register for that file.
 */
package com.jetbrains.rdserver.vfs

import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rdserver.document.BackendDocumentHostListener
import kotlin.Unit
import kotlinx.coroutines.channels.ProducerScope

internal class BackendVirtualFileExtrasSynchronizerSynchronizeFileDataConsideringDocumentsDocumentSyncStateChangesClosure(private val virtualFile: VirtualFile) : suspend (ProducerScope<Unit>) -> BackendDocumentHostListener {
  override suspend fun invoke(producerScope: ProducerScope<Unit>): BackendDocumentHostListener {
    // Unlike the binding closure, this method sends nothing into the scope itself.
    return BackendVirtualFileExtrasSynchronizerSynchronizeFileDataConsideringDocumentsDocumentSyncStateChangesClosure1x1(virtualFile, producerScope)
  }

}
