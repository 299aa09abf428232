/*
 * Publishes quick documentation into a client's protocol model. fetchDocumentation renders the
 * element's documentation as HTML and stores it under the session id, together with the client's
 * text-control id of the editor. closeDocSession removes that entry. Both go through the quick-doc
 * host model of the session's protocol, which is looked up on each access.
 */
package com.intellij.cwm.plugin.following.quickDoc

import com.intellij.codeInsight.documentation.DocumentationManager
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.rd.ide.model.QuickDocElementInfo
import com.jetbrains.rd.ide.model.QuickDocSession
import com.jetbrains.rd.ide.model.QuickDocShownSession
import com.jetbrains.rd.ide.model.getQuickDocHostModel
import com.jetbrains.rdserver.core.protocolModel
import com.jetbrains.rdserver.editors.BackendEditorHost

/** The quick documentation that the host shows in a client's editors, by the host's session id (a per-client service). */
class BackendQuickDocHost(private val session: ClientProjectSession) {
  private val model get() = session.protocolModel.getQuickDocHostModel()

  fun fetchDocumentation(editor: Editor, psiFile: PsiFile, element: PsiElement, originalElement: PsiElement?, sessionId: Int) {
    // An editor with no text-control id gets no entry, so nothing is published for it.
    val editorId = BackendEditorHost.getTextControlId(editor) ?: return
    val html = DocumentationManager.getInstance(psiFile.project).generateDocumentation(element, originalElement)
    model.shownSessions[sessionId] = QuickDocShownSession(editorId, QuickDocSession(QuickDocElementInfo(html)))
  }

  fun closeDocSession(sessionId: Int) {
    model.shownSessions.remove(sessionId)
  }

  companion object {
    fun getInstance(session: ClientProjectSession): BackendQuickDocHost = session.getService(BackendQuickDocHost::class.java)

    /** The documentation code acts only while this is null. */
    fun getLobbyConfigurations(): Any? = null
  }
}
