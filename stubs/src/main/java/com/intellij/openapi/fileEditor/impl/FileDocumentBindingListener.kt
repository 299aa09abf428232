// Stand-in for the host's listener of documents bound to and unbound from files.
package com.intellij.openapi.fileEditor.impl

import com.intellij.openapi.editor.Document
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.messages.Topic

interface FileDocumentBindingListener {
  fun fileDocumentBindingChanged(document: Document, oldFile: VirtualFile?, file: VirtualFile?)

  companion object {
    @JvmField
    val TOPIC: Topic<FileDocumentBindingListener> = Topic(FileDocumentBindingListener::class.java)
  }
}
