/*
 * Tests that quick documentation shown on the host reaches its followers. Each guest follows the
 * host's client id, binds the same files as documents under their list indexes and opens one of
 * them in an editor. After the host shows documentation for a method in Shop.java, only the guest
 * whose editor shows that file gets a shown-session entry, which names that guest's own text
 * control. Cancelling the hint removes the entry.
 */
package com.intellij.cwm.plugin.following.quickDoc

import com.intellij.codeInsight.documentation.DocumentationManager
import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientAppSessionImpl
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.fileEditor.ClientFileEditorManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiJavaFile
import com.intellij.psi.impl.source.PsiManagerImpl
import com.intellij.testFramework.TestApplication
import com.jetbrains.codeWithMe.model.RdUserId
import com.jetbrains.codeWithMe.model.userModel
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.ide.model.getQuickDocHostModel
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.PROJECT_PROTOCOL_KEY
import com.jetbrains.rdserver.document.BackendDocumentHost
import com.jetbrains.rdserver.editors.BackendEditorHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class BackendDocumentationManagerTest : TestApplication() {
  private val project by lazy { ProjectImpl(app, dir) }

  /** A client of the project; a guest follows the host, has [files] synchronized under their indexes and [open] in its editor. */
  private fun join(clientId: String, files: List<PsiFile> = emptyList(), open: PsiFile? = null): ClientProjectSession {
    // A client that opens no file becomes a controller; every other client is a guest.
    val appSession = ClientAppSessionImpl(clientId, isController = open == null)
    app.getService(ClientSessionsManager::class.java).registerSession(LifetimeDefinition(), appSession)
    val session = appSession.openProject(project)
    val protocol = Protocol(clientId).also { session.putUserData(PROJECT_PROTOCOL_KEY, it) }
    // A controller stops here: it has a protocol but follows nobody and has no documents or
    // editor.
    open ?: return session
    protocol.userModel.follow.value = RdUserId(ClientId.localId.value)
    // Each file's list index becomes its document id, so Shop.java, at index 1, is RdDocumentId(1)
    // for every guest.
    files.forEachIndexed { id, file -> BackendDocumentHost.getInstance(appSession).bind(DocumentImpl(file), RdDocumentId(id)) }
    // The text-control id pairs the client id with the document id of the open file, and the test
    // expects exactly this id in the shown session.
    BackendEditorHost.bind(session.service<ClientFileEditorManager>().openTextEditor(open), TextControlId(clientId, RdDocumentId(files.indexOf(open))))
    return session
  }

  @Test
  fun `shows the documentation to each follower whose editor shows the same document, and closes it with the popup`() {
    val psi = PsiManagerImpl.getInstance(project)
    val cart = psi.addFile("/shop/Cart.java", "class Cart {}", null)
    val shop = psi.addFile("/shop/Shop.java", "class Shop { void buy() {} }", null) as PsiJavaFile
    // The host joins under the local client id with nothing open.
    join(ClientId.localId.value)
    val reader = join("reader", listOf(cart, shop), open = shop).getUserData(PROJECT_PROTOCOL_KEY)!!.getQuickDocHostModel()
    val elsewhere = join("elsewhere", listOf(cart, shop), open = cart).getUserData(PROJECT_PROTOCOL_KEY)!!.getQuickDocHostModel()
    FileEditorManager.getInstance(project).openTextEditor(shop)
    val buy = shop.classes.single().methods.single()

    val manager = DocumentationManager.getInstance(project)
    manager.showJavaDocInfo(buy, buy, false, null)

    assertTrue(manager.docInfoHint!!.isVisible)
    val shown = reader.shownSessions.values.single()
    assertEquals(TextControlId("reader", RdDocumentId(1)), shown.editorId)
    assertEquals("<pre>${buy.text}</pre>", shown.session.initialInfo!!.descriptionHtml)
    // The guest showing Cart.java gets nothing, even though it follows the host too.
    assertTrue(elsewhere.shownSessions.isEmpty())

    manager.docInfoHint!!.cancel()
    assertTrue(reader.shownSessions.isEmpty())
  }
}
