package com.jetbrains.rdserver.vfs

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.impl.FileDocumentBindingListener
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.ide.model.VirtualFileExtrasModel
import com.jetbrains.rd.ide.model.vfsModel
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rdserver.core.protocol
import com.jetbrains.rdserver.document.BackendDocumentHost
import kotlin.Unit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch

private val logger = logger<BackendVirtualFileExtrasSynchronizer>()

private fun <T> Flow<T>.collectLatestIn(scope: CoroutineScope, action: suspend (value: T) -> Unit) {
  scope.launch {
    collectLatest(action)
  }
}

/**
 * Keeps a client's extra data of the files it has open (whether a file is writable, and whether a document holds
 * it) up to date (a per-client service): the data is sent again whenever the file's document is bound or unbound,
 * or its synchronization changes.
 */
class BackendVirtualFileExtrasSynchronizer(private val session: ClientAppSession) : LifetimedService() {
  /** Sends [file]'s data now and after each change, while the service lives. */
  fun synchronize(file: VirtualFile) {
    synchronizeFileDataConsideringDocuments(file).collectLatestIn(serviceLifetime.coroutineScope) {
      val fileId = file.bind(session) ?: return@collectLatestIn
      session.protocol.vfsModel.fileExtras[fileId] =
        VirtualFileExtrasModel(file.isWritable, FileDocumentManager.getInstance().getCachedDocument(file) != null)
      logger.debug("Extras of ${file.url} sent to ${session.clientId}")
    }
  }

  private fun synchronizeFileDataConsideringDocuments(file: VirtualFile): Flow<Unit> = merge(
    callbackFlow {
      val listener = BackendVirtualFileExtrasSynchronizerSynchronizeFileDataConsideringDocumentsFileDocumentBindingChangesClosure(file)(this)
      val disposable = Disposer.newDisposable()
      ApplicationManager.getApplication().messageBus.connect(disposable).subscribe(FileDocumentBindingListener.TOPIC, listener)
      awaitClose { Disposer.dispose(disposable) }
    },
    callbackFlow {
      val listener = BackendVirtualFileExtrasSynchronizerSynchronizeFileDataConsideringDocumentsDocumentSyncStateChangesClosure(file)(this)
      val disposable: Disposable = Disposer.newDisposable()
      BackendDocumentHost.addListener(listener, disposable)
      awaitClose { Disposer.dispose(disposable) }
    },
  )
}
