// Stand-in for the host's file editors and the binding of files to their documents.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.impl.FileDocumentBindingListener
import com.intellij.openapi.util.UserDataHolder
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.ConcurrentHashMap

interface FileEditor : UserDataHolder {
  val file: VirtualFile?
}

interface TextEditor : FileEditor {
  val editor: Editor
}

/** The documents of files: one per file while it is bound; binding changes are published. */
@Service(Service.Level.APP)
class FileDocumentManager {
  private val documents = ConcurrentHashMap<VirtualFile, Document>()

  fun getCachedDocument(file: VirtualFile): Document? = documents[file]

  fun getFile(document: Document): VirtualFile? = documents.entries.firstOrNull { it.value === document }?.key

  /** Binds [document] to [file], or unbinds the file's document when [document] is null. */
  fun bind(file: VirtualFile, document: Document?) {
    val old = if (document == null) documents.remove(file) else documents.put(file, document)
    ApplicationManager.getApplication().messageBus.syncPublisher(FileDocumentBindingListener.TOPIC)
      .fileDocumentBindingChanged(document ?: old ?: return, if (document == null) file else null, if (document == null) null else file)
  }

  companion object {
    @JvmStatic
    fun getInstance(): FileDocumentManager = ApplicationManager.getApplication().getService(FileDocumentManager::class.java)
  }
}
