/*
 * Tests the frontend's quick documentation against a stubbed backend. startQuickDocSession is
 * answered with a session that has canned HTML and canned link lookups, and an editor is bound to
 * a text control id. The first test checks the HTML a target computes, the request it sends and
 * the links it resolves. The second ends a target's session lifetime through the provider before
 * asking it for documentation.
 */
package com.jetbrains.thinclient.quickDoc

import com.intellij.lang.documentation.ide.IdeDocumentationTargetProvider
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.ProjectManagerEx
import com.intellij.platform.backend.documentation.DocumentationResult
import com.intellij.testFramework.TestApplication
import com.jetbrains.rd.ide.model.QuickDocElementInfo
import com.jetbrains.rd.ide.model.QuickDocSession
import com.jetbrains.rd.ide.model.SessionRequest
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.ide.model.getQuickDocHostModel
import com.jetbrains.rdclient.client.getFrontendProjectSession
import com.jetbrains.rdclient.client.getProtocolModel
import com.jetbrains.rdclient.editors.bindTextControl
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ThinClientDocumentationTargetTest : TestApplication() {
  /**
   * Runs the async supplier of a result and returns its HTML, or null when the supplier gives no
   * documentation.
   */
  private fun html(result: DocumentationResult?): String? = runBlocking {
    ((result as DocumentationResult.AsyncDocumentation).supplier() as DocumentationResult.Documentation?)?.html
  }

  @Test
  fun `the target asks the backend for the documentation at the editor offset and resolves links through the session`() {
    val project = runBlocking { ProjectManagerEx.getInstanceEx().openProject(dir) }
    val requests = mutableListOf<SessionRequest>()
    val backend = project.getFrontendProjectSession().getProtocolModel().getQuickDocHostModel()
    backend.startQuickDocSession.setSuspend { _, request ->
      requests += request
      QuickDocSession(QuickDocElementInfo("<span data-attrs=\"keyword\">fun</span> at ${request.offset}")).apply {
        fetchInfoByLink.setSuspend { _, url -> QuickDocElementInfo("linked $url") }
      }
    }
    val editor = EditorImpl(project).apply { bindTextControl(TextControlId("editor-1")) }

    val provider = IdeDocumentationTargetProvider.getInstance(project)
    val target = provider.documentationTargets(editor, 42).single() as ThinClientDocumentationTarget

    // The backend's data-attrs keyword span is expected back as a highlighted class, and offset 42
    // given to documentationTargets is expected in the request.
    assertEquals("<span class=\"highlighted\">fun</span> at 42", html(target.computeDocumentation()))
    assertEquals(TextControlId("editor-1"), requests.single().editorId)
    val linked = runBlocking { target.resolveLink("psi_element://x") }!!.target
    assertEquals("linked psi_element://x", html(linked.computeDocumentation()))
    // Resolving the link went through fetchInfoByLink on the existing session, so still only one
    // session was started.
    assertEquals(1, requests.size)
    // An editor with no bound text control gets no targets.
    assertTrue(provider.documentationTargets(EditorImpl(project), 42).isEmpty())
  }

  @Test
  fun `a target whose session lifetime has ended gives no documentation`() {
    val project = runBlocking { ProjectManagerEx.getInstanceEx().openProject(dir) }
    val editor = EditorImpl(project).apply { bindTextControl(TextControlId("editor-1")) }
    val provider = IdeDocumentationTargetProvider.getInstance(project) as ThinClientEditorDocumentationTargetProvider
    val first = provider.documentationTargets(editor, 1).single() as ThinClientDocumentationTarget
    // The target's lifetime is read before nextLifetime, which terminates the lifetime the
    // provider handed out before.
    first.lifetime
    provider.nextLifetime

    // With its lifetime ended, the target is expected to give null documentation.
    assertNull(html(first.computeDocumentation()))
  }
}
