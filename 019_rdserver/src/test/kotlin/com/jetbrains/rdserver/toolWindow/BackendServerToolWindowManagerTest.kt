/*
 * Tests BackendServerToolWindowManager through a project's ToolWindowManager. A controller client
 * named "host" opens the project, and a Build window is registered for it with a factory that
 * counts its init calls. The test then shows and hides the window and checks visibility, title and
 * the state on the shared BeToolWindow model. Lookups are checked per client id: under "host" the
 * manager returns the same window, and under "guest" it returns none.
 */
package com.jetbrains.rdserver.toolWindow

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.testFramework.TestApplication
import com.intellij.ui.content.Content
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeToolWindow
import com.jetbrains.ide.model.uiautomation.BeToolWindowPosition
import com.jetbrains.ide.model.uiautomation.BeToolWindowState
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.connectClient
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import javax.swing.JLabel

class BackendServerToolWindowManagerTest : TestApplication() {
  /**
   * Counts calls of the factory's init; registering the window must bring this to exactly 1.
   */
  private var inits = 0

  private val factory = object : ToolWindowFactory {
    override fun init(toolWindow: ToolWindow) {
      inits++
    }

    // Adds one content named "Builds". After show, the test expects the window title to be
    // "Builds", not the model's label "Build".
    override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
      (toolWindow as BackendToolWindow).contentManager.addContent(Content(JLabel("builds"), "Builds"))
    }
  }

  @Test
  fun `shows and hides a client's tool window through the project's manager`() {
    val project = ProjectImpl(app, dir)
    val manager = ToolWindowManager.getInstance(project) as BackendServerToolWindowManager
    val host = app.connectClient("host", isController = true).openProject(project)
    val model = BeToolWindow(BeLabel("Build"), BeToolWindowPosition.Bottom, sideTool = false, canCloseContents = true)
    // The window comes back hidden, and registration has already run the factory's init.
    val window = manager.registerToolWindow(host, "Build", model, factory, LifetimeDefinition())
    assertFalse(window.isVisible)
    assertEquals(1, inits, "the factory initializes the window once")

    // No callback is passed; afterwards the model's state must read Shown.
    window.show(null)
    assertEquals(BeToolWindowState.Shown, model.state.valueOrNull)
    assertTrue(window.isVisible)
    assertEquals("Builds", window.title)
    ClientId.withClientId("host") {
      assertSame(window, manager.getToolWindow("Build"))
      // The window is shown but not active, so showing alone does not make it active.
      assertFalse(manager.isActiveToolWindow("Build"))
    }
    // A client other than the one the window was registered for gets null for the same id.
    ClientId.withClientId("guest") { assertNull(manager.getToolWindow("Build")) }

    window.hide(null)
    assertEquals(BeToolWindowState.Hidden, model.state.valueOrNull)
    assertFalse(window.isVisible)
  }
}
