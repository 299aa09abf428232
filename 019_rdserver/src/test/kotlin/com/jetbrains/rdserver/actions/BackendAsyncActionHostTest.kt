package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.testFramework.TestApplication
import com.jetbrains.rd.ide.model.AsyncActionUpdateRequest
import com.jetbrains.rd.ide.model.asyncActionsModel
import com.jetbrains.rdserver.connectClient
import com.jetbrains.rdserver.core.protocol
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test

class UpdatingTestAction : AnAction() {
  override fun update(e: AnActionEvent) {
    e.presentation.text = "Updated in ${e.place}"
    e.presentation.isEnabled = false
  }

  override fun actionPerformed(e: AnActionEvent) {}
}

class BackendAsyncActionHostTest : TestApplication() {
  @Test
  fun `answers a client's update of an action with the presentation its update gives`() {
    val session = app.connectClient("client", isController = true)
    session.getService(BackendAsyncActionHost::class.java)
    val updateAction = session.protocol.asyncActionsModel.updateAction

    val presentation = runBlocking { updateAction.startSuspending(AsyncActionUpdateRequest("test.Updating", "toolbar")) }
    assertEquals("Updated in toolbar", presentation.text)
    assertFalse(presentation.isEnabled)
    assertThrows(IllegalStateException::class.java) { runBlocking { updateAction.startSuspending(AsyncActionUpdateRequest("test.Missing", "toolbar")) } }
  }
}
