/*
 * Tests the single registered delegating action ids provider. It checks which action ids and
 * shortcuts the provider black-lists for a client, and that it black-lists nothing while the
 * rdserver.action.timestamps property is false. It also checks which ids it white-lists. Two test
 * actions supply a frontend-only behaviour and a plain action to compare against.
 */
package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.KeyboardShortcut
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehavior
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.testFramework.TestApplication
import com.jetbrains.rdserver.connectClient
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import javax.swing.KeyStroke

class FrontendOnlyTestAction : AnAction(), ActionRemoteBehaviorSpecification {
  /**
   * Declaring FrontendOnly is what the first test expects to black-list this action's id.
   */
  override val behavior: ActionRemoteBehavior = ActionRemoteBehavior.FrontendOnly

  override fun actionPerformed(e: AnActionEvent) {}
}

class PlainTestAction : AnAction() {
  override fun actionPerformed(e: AnActionEvent) {}
}

class DefaultBackendDelegatingActionIdsProviderTest : TestApplication() {
  /**
   * single() fails the test unless exactly one provider is registered.
   */
  private val provider get() = BackendDelegatingActionIdsProvider.EP.extensionList.single()

  @Test
  fun `black-lists actions that declare frontend behaviour or have a listed id, once they are registered`() {
    val session = app.connectClient("client", isController = true)
    assertTrue(provider.isBlackListed("test.FrontendOnly", session))
    assertTrue(provider.isBlackListed("Debugger.MarkObject", session))
    assertFalse(provider.isBlackListed("test.Plain", session))
    // A listed id alone is not enough; an action must be registered under it.
    assertFalse(provider.isBlackListed("Debugger.AddValue", session), "listed, but no action is registered under it")
  }

  @Test
  fun `black-lists nothing while action timestamps are off`() {
    val session = app.connectClient("client", isController = true)
    // Set after the client connects, so the provider is expected to read the property when asked.
    // It is cleared in finally, so other tests see the default.
    System.setProperty("rdserver.action.timestamps", "false")
    try {
      assertFalse(provider.isBlackListed("test.FrontendOnly", session))
    }
    finally {
      System.clearProperty("rdserver.action.timestamps")
    }
  }

  @Test
  fun `black-lists shortcuts of a capital letter and of a letter that starts a second stroke`() {
    val session = app.connectClient("client", isController = true)
    fun shortcut(first: KeyStroke, second: KeyStroke? = null) = KeyboardShortcut(first, second)
    // Shift+A types a capital letter.
    assertTrue(provider.isBlackListed("test.Plain", shortcut(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.SHIFT_DOWN_MASK)), session))
    // G then T: a plain letter that starts a second stroke.
    assertTrue(provider.isBlackListed("test.Plain", shortcut(KeyStroke.getKeyStroke(KeyEvent.VK_G, 0), KeyStroke.getKeyStroke(KeyEvent.VK_T, 0)), session))
    // Ctrl+X is neither, so it stays allowed.
    assertFalse(provider.isBlackListed("test.Plain", shortcut(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK)), session))
  }

  @Test
  fun `white-lists delegated ids, the editor's and the debugger's while the client sees the backend's debugger`() {
    val session = app.connectClient("client", isController = true)
    assertTrue(provider.isWhiteListed("Undo", session))
    assertTrue(provider.isWhiteListed("SaveDocument", session))
    assertTrue(provider.isWhiteListed("Debugger.ExecuteLastExpression", session))
    assertFalse(provider.isWhiteListed("test.Plain", session))
    assertTrue("Debugger.ExecuteLastExpression" in provider.getActionIds(session))
  }
}
