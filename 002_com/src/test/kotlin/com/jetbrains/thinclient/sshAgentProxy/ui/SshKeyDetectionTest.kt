/*
 * Tests default SSH key detection. It points user.home at a temporary directory, runs the
 * detection closure against a fresh dialog state and key field, and reads the field's text
 * afterwards.
 */
package com.jetbrains.thinclient.sshAgentProxy.ui

import com.intellij.ui.dsl.builder.panel
import com.jetbrains.thinclient.sshAgentProxy.state.AuthDialogState
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.SwingUtilities

class SshKeyDetectionTest {
  @TempDir
  lateinit var home: Path

  private fun detect(state: AuthDialogState): String {
    lateinit var field: com.intellij.ui.dsl.builder.Cell<com.intellij.openapi.ui.TextFieldWithBrowseButton>
    panel { row { field = textFieldWithBrowseButton() } }
    val previous = System.getProperty("user.home")
    // Detection resolves .ssh from user.home, so the property is swapped for the run and restored
    // in finally even if detection throws.
    System.setProperty("user.home", home.toString())
    try {
      runBlocking { SshAuthRequestDialogCreateAuthRequestPanelPanelClosure1x3x2x1(state, field).invoke(this) }
    }
    finally {
      System.setProperty("user.home", previous)
    }
    // Flushes the EDT queue before the field's text is read.
    SwingUtilities.invokeAndWait {}
    return field.component.text
  }

  @Test
  fun `the default key of the user is recorded as auto-detected and shown in the empty key field`() {
    val noKey = AuthDialogState()
    // With no .ssh folder the field stays empty and no auto-detected path is recorded.
    assertEquals("", detect(noKey))
    assertNull(noKey.connectionParams.autodetectedKeyPath)

    // A directory named id_ed25519 is not a regular file, so detection skips it and falls through
    // to id_rsa even though id_ed25519 is tried first.
    Files.createDirectories(home.resolve(".ssh/id_ed25519"))
    val key = Files.createFile(home.resolve(".ssh/id_rsa")).toString()
    val state = AuthDialogState()
    assertEquals(key, detect(state))
    assertEquals(key, state.connectionParams.autodetectedKeyPath)
  }
}
