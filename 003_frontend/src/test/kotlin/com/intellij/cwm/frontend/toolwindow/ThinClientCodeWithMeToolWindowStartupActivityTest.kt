/*
 * Checks that the frontend's process kind, read from the system property
 * intellij.frontend.process.kind, decides whether an opened project gets the Collaboration tool
 * window: a guest gets it hidden, and a controller gets none.
 */
package com.intellij.cwm.frontend.toolwindow

import com.intellij.cwm.plugin.common.toolWindow.CodeWithMeToolWindowFactory
import com.intellij.openapi.project.ProjectManagerEx
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.testFramework.TestApplication
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class ThinClientCodeWithMeToolWindowStartupActivityTest : TestApplication() {
  private val id = CodeWithMeToolWindowFactory.toolWindowTask.id

  /**
   * Clears the property after each test so that the kind set by one test does not carry over into
   * the next.
   */
  @AfterEach
  fun clearProcessKind() {
    System.clearProperty("intellij.frontend.process.kind")
  }

  @Test
  fun `a project opened in a guest gets the session's tool window, hidden`() {
    System.setProperty("intellij.frontend.process.kind", "guest")
    val project = runBlocking { ProjectManagerEx.getInstanceEx().openProject(dir) }
    assertFalse(ToolWindowManager.getInstance(project).getToolWindow(id)!!.isVisible)
  }

  @Test
  fun `a project opened in a controller gets no such tool window`() {
    System.setProperty("intellij.frontend.process.kind", "controller")
    val project = runBlocking { ProjectManagerEx.getInstanceEx().openProject(dir) }
    assertNull(ToolWindowManager.getInstance(project).getToolWindow(id))
  }
}
