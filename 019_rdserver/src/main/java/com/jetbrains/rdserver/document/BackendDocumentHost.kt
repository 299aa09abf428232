package com.jetbrains.rdserver.document

import com.intellij.openapi.Disposable
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.ide.model.RdDocumentId
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** Hears when the synchronization of a file's document with a client changes. */
interface BackendDocumentHostListener {
  fun syncStateChanged(file: VirtualFile)
}

/** Keeps the listeners of the documents that the backend synchronizes with its clients, and each client's documents. */
object BackendDocumentHost {
  /**
   * Copy-on-write, so a listener may be added or removed while syncStateChanged iterates.
   */
  private val listeners = CopyOnWriteArrayList<BackendDocumentHostListener>()

  fun addListener(listener: BackendDocumentHostListener, parentDisposable: Disposable) {
    listeners += listener
    // Removal takes one matching entry, so a listener added twice is removed once per disposal.
    Disposer.register(parentDisposable) { listeners -= listener }
  }

  fun syncStateChanged(file: VirtualFile) {
    listeners.forEach { it.syncStateChanged(file) }
  }

  fun getInstance(session: ClientAppSession): ClientDocuments = session.getService(ClientDocuments::class.java)

  /** The documents that the backend synchronizes with one client, each under the id the client knows it by (a per-client service). */
  class ClientDocuments {
    class Synchronizer(val document: Document, val documentId: RdDocumentId?)

    // Keyed by document, so binding a document again replaces its earlier id.
    private val synchronizers = ConcurrentHashMap<Document, Synchronizer>()

    fun bind(document: Document, documentId: RdDocumentId) {
      synchronizers[document] = Synchronizer(document, documentId)
    }

    // Null for a document that was never bound to this client.
    fun tryGetSynchronizer(document: Document): Synchronizer? = synchronizers[document]
  }
}
