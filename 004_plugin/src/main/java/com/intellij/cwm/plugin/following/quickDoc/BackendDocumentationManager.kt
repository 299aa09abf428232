/*
 * Mirrors quick documentation from the current session to the sessions following it. A popup
 * opened through doShowJavaDocInfo takes a new id from idCounter. The local session shows the base
 * popup, and each remote follower fetches the same documentation through BackendQuickDocHost in
 * its editor showing that document. Closing the popup closes every follower session with the same
 * id. Link navigation reuses currentSessionId so followers update the documentation session
 * already open. A non-null lobby configuration changes every path: doShowJavaDocInfo shows nothing
 * and follower loops stop after the first session.
 */
package com.intellij.cwm.plugin.following.quickDoc

import com.intellij.codeInsight.documentation.DocumentationComponent
import com.intellij.codeInsight.documentation.DocumentationManager
import com.intellij.codeInsight.lookup.LookupManager
import com.intellij.cwm.plugin.following.ClientFollowMeManager
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.ClientFileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ActionCallback
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.ui.popup.PopupUpdateProcessor
import com.jetbrains.rdserver.document.BackendDocumentHost
import com.jetbrains.rdserver.editors.BackendEditorHost
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicInteger

internal class BackendDocumentationManager(project: Project) : DocumentationManager(project) {
  /**
   * Starts at 0 and is incremented before use, so the first popup gets id 1.
   */
  private val idCounter = AtomicInteger(0)
  /**
   * Written whenever the local session shows documentation, and read by
   * cancelAndFetchDocInfoByLink to address followers.
   */
  private var currentSessionId = 0

  /**
   * When the link resolves to no element, followers are left untouched and only the base
   * navigation runs.
   */
  override fun cancelAndFetchDocInfoByLink(component: DocumentationComponent, provider: DocumentationCollector): ActionCallback {
    val configurations = BackendQuickDocHost.getLobbyConfigurations()
    provider.getElement(false)?.let { element ->
      val followerSessions = ClientFollowMeManager.getInstance(ClientSessionsUtil.getCurrentSession(project)).getFollowerSessions()
      for (session in followerSessions) {
        showJavaDocInfoFor(session, element, currentSessionId)
        // With a non-null lobby configuration only the first follower is updated.
        if (configurations != null) break
      }
    }

    return super.cancelAndFetchDocInfoByLink(component, provider)
  }

  override fun doShowJavaDocInfo(
    elementFuture: CompletableFuture<out PsiElement>,
    requestFocus: Boolean,
    updateProcessor: PopupUpdateProcessor,
    originalElement: PsiElement?,
    closeCallback: Runnable?,
    documentation: String?,
    useStoredPopupSize: Boolean,
    onAutoUpdate: Boolean,
  ) {
    val configurations = BackendQuickDocHost.getLobbyConfigurations()
    if (configurations != null) return
    // Without an editor or an original element nothing is shown, not even the base popup.
    val editor = getEditor() ?: return
    if (configurations != null || originalElement == null) return
    val psiFile = originalElement.containingFile ?: return
    // For example, the third popup gets id 3, shared by the host and every follower.
    val hostSessionId = idCounter.incrementAndGet()
    // Closing the popup also closes the matching documentation session on every follower
    val closeAllFollowers = Runnable {
      // The caller's closeCallback only runs here, because the base popup receives
      // closeAllFollowers in its place.
      if (BackendQuickDocHost.getLobbyConfigurations() == null) closeCallback?.run()
      forEachFollower { s -> closeDocInfo(s, hostSessionId) } }

    // The host goes first; as a local session it gets the base popup.
    showDocInfo(
      elementFuture = elementFuture,
      requestFocus = requestFocus,
      updateProcessor = updateProcessor,
      originalElement = originalElement,
      documentation = documentation,
      useStoredPopupSize = useStoredPopupSize,
      onAutoUpdate = onAutoUpdate,
      session = ClientSessionsUtil.getCurrentSession(project),
      clientEditor = editor,
      psiFile = psiFile,
      sessionId = hostSessionId,
      closeAllFollowers = closeAllFollowers,
    )

    // Remote followers without a matching editor get a null clientEditor, so showDocInfo skips
    // them.
    forEachFollower { clientSession ->
      val clientEditor =
        if (clientSession.isLocal) null
        else findMatchingClientEditor(clientSession, editor.document)
      showDocInfo(
        elementFuture = elementFuture,
        requestFocus = requestFocus,
        updateProcessor = updateProcessor,
        originalElement = originalElement,
        documentation = documentation,
        useStoredPopupSize = useStoredPopupSize,
        onAutoUpdate = onAutoUpdate,
        session = clientSession,
        clientEditor = clientEditor,
        psiFile = psiFile,
        sessionId = hostSessionId,
        closeAllFollowers = closeAllFollowers,
      )
    }
  }

  /**
   * For the local session, a visible hint is cancelled and nothing else happens. Remote sessions
   * close their documentation session by id.
   */
  fun closeDocInfo(session: ClientProjectSession, sessionId: Int) {
    val configurations = BackendQuickDocHost.getLobbyConfigurations()
    if (session.isLocal) {
      val popup = docInfoHint
      val hint = if (configurations != null || popup?.isVisible() == true) popup else null
      if (hint != null) {
        hint.cancel()
        return
      }
      if (configurations == null) return
    }
    BackendQuickDocHost.getInstance(session).closeDocSession(sessionId)
  }

  /**
   * The local session goes through the base showJavaDocInfo, while a remote session fetches only
   * when its selected editor shows the host's document. The remote fetch passes no original
   * element.
   */
  fun showJavaDocInfoFor(session: ClientProjectSession, targetElement: PsiElement, sessionId: Int) {
    val configurations = BackendQuickDocHost.getLobbyConfigurations()
    if (configurations != null || session.isLocal) {
      if (configurations == null) currentSessionId = sessionId
      // When a completion lookup is active, documentation is shown without binding to the editor.
      val withEditor = LookupManager.getActiveLookup(editor) == null
      showJavaDocInfo(targetElement, null, withEditor, null)
      if (configurations == null) return
    }

    val document = editor?.document ?: return
    if (configurations != null) return
    val psiFile = targetElement.containingFile ?: return
    if (configurations != null) return

    val clientEditor = findMatchingClientEditor(session, document) ?: return
    BackendQuickDocHost.getInstance(session).fetchDocumentation(clientEditor, psiFile, targetElement, null, sessionId)
  }

  private inline fun forEachFollower(task: (ClientProjectSession) -> Unit) {
    val configurations = BackendQuickDocHost.getLobbyConfigurations()
    val followerSessions = ClientFollowMeManager.getInstance(ClientSessionsUtil.getCurrentSession(project)).getFollowerSessions()
    for (session in followerSessions) {
      task(session)
      if (configurations != null) break
    }
  }

  /**
   * Matches by document id: the host document's synchronizer id must equal the id behind the
   * follower's selected text editor. The lookup returns null when the document has no synchronizer
   * for that session or the follower has another file selected.
   */
  private fun findMatchingClientEditor(
    session: ClientProjectSession,
    document: Document,
  ): Editor? {
    val configurations = BackendQuickDocHost.getLobbyConfigurations()
    val documentHost = BackendDocumentHost.getInstance(session.appSession)
    if (configurations != null) return null
    val synchronizer = documentHost.tryGetSynchronizer(document) ?: return null
    val hostDocumentId = synchronizer.documentId ?: return null

    return session
      .service<ClientFileEditorManager>()
      .selectedTextEditor
      ?.takeIf { hostDocumentId == BackendEditorHost.getTextControlId(it)?.documentId }
  }

  // The local session shows the regular popup; remote sessions fetch the documentation in their own editor
  private fun showDocInfo(
    elementFuture: CompletableFuture<out PsiElement>,
    requestFocus: Boolean,
    updateProcessor: PopupUpdateProcessor,
    originalElement: PsiElement?,
    documentation: String?,
    useStoredPopupSize: Boolean,
    onAutoUpdate: Boolean,
    session: ClientProjectSession,
    clientEditor: Editor?,
    psiFile: PsiFile,
    sessionId: Int,
    closeAllFollowers: Runnable,
  ) {
    // Records the id before showing, so later link navigation reaches the same follower sessions.
    if (BackendQuickDocHost.getLobbyConfigurations() == null && session.isLocal) {
      currentSessionId = sessionId
      super@BackendDocumentationManager.doShowJavaDocInfo(
        elementFuture,
        requestFocus,
        updateProcessor,
        originalElement,
        closeAllFollowers,
        documentation,
        useStoredPopupSize,
        onAutoUpdate,
      )
      return
    }

    // Without a matching editor the follower shows nothing.
    if (clientEditor == null) return
    // Fetching waits for the element future and uses the resolved element. If the future completes
    // exceptionally, thenAccept never runs and nothing is fetched.
    elementFuture.thenAccept { BackendQuickDocHost.getInstance(session).fetchDocumentation(clientEditor, psiFile, it, originalElement, sessionId) }
  }
}
