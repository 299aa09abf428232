/*
 * Supplies quick documentation in a thin client by asking the host's protocol model for a
 * quick-doc session at an editor offset and rendering the session's HTML description. A target
 * either reuses a session and element info passed in, as link navigation does, or lazily starts a
 * session the first time documentation or a link is needed. Starting the session and fetching by
 * link both run under one lifetime, taken from the constructor or else from the provider.
 */
package com.jetbrains.thinclient.quickDoc

import com.intellij.model.Pointer
import com.intellij.platform.backend.documentation.DocumentationResult
import com.intellij.platform.backend.documentation.DocumentationTarget
import com.intellij.platform.backend.documentation.LinkResolveResult
import com.intellij.platform.backend.presentation.TargetPresentation
import com.jetbrains.rd.ide.model.QuickDocElementInfo
import com.jetbrains.rd.ide.model.QuickDocSession
import com.jetbrains.rd.ide.model.SessionRequest
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.ide.model.getQuickDocHostModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rdclient.client.getFrontendProjectSession
import com.jetbrains.rdclient.client.getProtocolModel
import com.jetbrains.rdclient.ui.RichTextHtmlUtils
import com.jetbrains.thinclient.PlatformFrontendSplitBundle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class ThinClientDocumentationTarget(
  private val provider: ThinClientEditorDocumentationTargetProvider,
  private val editorId: TextControlId,
  private val offset: Int,
  private val initialLifetime: Lifetime? = null,
  private val initialSession: QuickDocSession? = null,
  private val initialElementInfo: QuickDocElementInfo? = null,
) : DocumentationTarget, Pointer<ThinClientDocumentationTarget> {

  /**
   * Only hosts the lazy session request below.
   */
  private val scope = CoroutineScope(Dispatchers.IO)

  // Requested from the provider once, only when no initial lifetime was given
  private val newLifetime by lazy { provider.nextLifetime }

  /**
   * An initial lifetime wins, so the provider's lifetime is read only when none was passed in.
   */
  val lifetime: Lifetime get() = initialLifetime ?: newLifetime

  /**
   * LAZY start sends no request until the first await, and the deferred keeps the result, so every
   * later call reuses one session.
   */
  private val quickDocSessionAsync: Deferred<QuickDocSession> = scope.async(start = CoroutineStart.LAZY) {
    val quickDocStartSessionRequest = SessionRequest(editorId, offset)
    val quickDocHostModel = provider.project.getFrontendProjectSession().getProtocolModel().getQuickDocHostModel()
    quickDocHostModel.startQuickDocSession.startSuspending(lifetime, quickDocStartSessionRequest)
  }

  override fun computePresentation(): TargetPresentation {
    return TargetPresentation.builder(PlatformFrontendSplitBundle.message("under.caret.documentation.source")).presentation()
  }

  /**
   * The target is its own pointer, so dereferencing returns this same instance with its cached
   * session.
   */
  override fun createPointer(): ThinClientDocumentationTarget = this
  override fun dereference(): ThinClientDocumentationTarget = this

  private suspend fun tryGetOrCreateQuickDocSession(): QuickDocSession? {
    // A terminated lifetime yields null even when an initial session was supplied.
    if (lifetime.isNotAlive) {
      return null
    }

    if (initialSession != null) {
      return initialSession
    }

    return quickDocSessionAsync.await()
  }

  private suspend fun tryGetOrCreateQuickDocElementInfo(): QuickDocElementInfo? {
    // Supplied info is returned without checking the lifetime or touching any session.
    if (initialElementInfo != null) {
      return initialElementInfo
    }

    val quickDocSession = tryGetOrCreateQuickDocSession() ?: return null

    return quickDocSession.initialInfo
  }

  override fun computeDocumentation(): DocumentationResult {
    return DocumentationResult.asyncDocumentation {
      val info = tryGetOrCreateQuickDocElementInfo() ?: return@asyncDocumentation null

      // Missing info or a null description makes the async result null, so no documentation is
      // shown.
      val descriptionHtml = info.descriptionHtml?.let {
        RichTextHtmlUtils.highlightAttributedParts(it)
      } ?: return@asyncDocumentation null

      DocumentationResult.documentation(descriptionHtml)
    }
  }

  suspend fun resolveLink(url: String): LinkResolveResult? {
    val quickDocSession = tryGetOrCreateQuickDocSession() ?: return null
    // The new target shares this lifetime and session and differs only in the element info fetched
    // for the link.
    val newInfo = quickDocSession.fetchInfoByLink.startSuspending(lifetime, url)
    return LinkResolveResult.resolvedTarget(ThinClientDocumentationTarget(provider, editorId, offset, lifetime, quickDocSession, newInfo))
  }
}
