package com.jetbrains.rdserver.document

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.CopyOnWriteArrayList

/** Hears when the synchronization of a file's document with a client changes. */
interface BackendDocumentHostListener {
  fun syncStateChanged(file: VirtualFile)
}

/** Keeps the listeners of the documents that the backend synchronizes with its clients. */
object BackendDocumentHost {
  private val listeners = CopyOnWriteArrayList<BackendDocumentHostListener>()

  fun addListener(listener: BackendDocumentHostListener, parentDisposable: Disposable) {
    listeners += listener
    Disposer.register(parentDisposable) { listeners -= listener }
  }

  fun syncStateChanged(file: VirtualFile) {
    listeners.forEach { it.syncStateChanged(file) }
  }
}
