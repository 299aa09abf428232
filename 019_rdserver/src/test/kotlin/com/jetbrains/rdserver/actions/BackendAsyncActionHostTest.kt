/*
 * Tests the backend's answers to a client's asynchronous action update through the client's
 * protocol. One test action puts the update place into its text and disables itself. The other
 * lists the files of the project view selection that the client sends in an
 * ActionTimestampSetModel.
 */
package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.testFramework.TestApplication
import com.jetbrains.rd.ide.model.ActionTimestampSetModel
import com.jetbrains.rd.ide.model.AsyncActionUpdateRequest
import com.jetbrains.rd.ide.model.ProjectViewSelectionModel
import com.jetbrains.rd.ide.model.asyncActionsModel
import com.jetbrains.rd.ide.model.projectViewModel
import com.jetbrains.rd.platform.rdProjectId
import com.jetbrains.rdserver.connectClient
import com.jetbrains.rdserver.core.protocol
import com.jetbrains.rdserver.core.protocolModel
import com.jetbrains.rdserver.projectView.servedPanes
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test

class UpdatingTestAction : AnAction() {
  override fun update(e: AnActionEvent) {
    // The text carries the place, so the test can check that the client's place reaches update.
    e.presentation.text = "Updated in ${e.place}"
    e.presentation.isEnabled = false
  }

  override fun actionPerformed(e: AnActionEvent) {}
}

class SelectedFilesTestAction : AnAction() {
  override fun update(e: AnActionEvent) {
    // Names are joined with ", ", so two files give "Order.java, Stock.java"; with no files the
    // text is null.
    e.presentation.text = e.getData(PlatformDataKeys.VIRTUAL_FILE_ARRAY)?.joinToString { it.name }
  }

  override fun actionPerformed(e: AnActionEvent) {}
}

class BackendAsyncActionHostTest : TestApplication() {
  @Test
  fun `answers a client's update of an action with the presentation its update gives`() {
    val session = app.connectClient("client", isController = true)
    // Getting the service creates it, so the host listens before the request is sent.
    session.getService(BackendAsyncActionHost::class.java)
    val updateAction = session.protocol.asyncActionsModel.updateAction

    val presentation = runBlocking { updateAction.startSuspending(AsyncActionUpdateRequest("test.Updating", "toolbar")) }
    assertEquals("Updated in toolbar", presentation.text)
    assertFalse(presentation.isEnabled)
    // An id with no action behind it is expected to fail the call with IllegalStateException.
    assertThrows(IllegalStateException::class.java) { runBlocking { updateAction.startSuspending(AsyncActionUpdateRequest("test.Missing", "toolbar")) } }
  }

  @Test
  fun `updates a client's action with the files the client selected in its project view`() {
    val session = servedPanes()
    val pane = session.protocolModel.projectViewModel.panes.getValue("PackagesPane")
    // expandByPath returns node ids, and the selection model refers to nodes by these ids.
    val selected = runBlocking { listOf("Order.java", "Stock.java").map { pane.expandByPath.startSuspending(it) } }
    session.appSession.getService(BackendAsyncActionHost::class.java)

    // The selection names the pane and its node ids; the project session entry carries the
    // project's rd id.
    val request = AsyncActionUpdateRequest("test.SelectedFiles", "ProjectViewPopup", ActionTimestampSetModel(mapOf(
      BackendDataKeys.PROJECT_SESSION.name to session.project.rdProjectId,
      BackendDataKeys.PROJECT_VIEW_SELECTION.name to ProjectViewSelectionModel("PackagesPane", selected),
    )))
    // Names come in the order of the selection's ids.
    assertEquals("Order.java, Stock.java", runBlocking { session.appSession.protocol.asyncActionsModel.updateAction.startSuspending(request) }.text)
  }
}
