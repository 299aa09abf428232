package com.jetbrains.thinclient.sshAgentProxy.ui

import com.intellij.openapi.application.EDT
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.ui.dsl.builder.Cell
import com.jetbrains.thinclient.sshAgentProxy.state.AuthDialogState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.nio.file.Files
import java.nio.file.Path

/**
 * Looks for the user's default SSH key and, when one exists, records it as the auto-detected key and shows it
 * in the empty key field.
 */
internal class SshAuthRequestDialogCreateAuthRequestPanelPanelClosure1x3x2x1(
  private val state: AuthDialogState,
  private val field: Cell<TextFieldWithBrowseButton>,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    val sshFolder = Path.of(System.getProperty("user.home"), ".ssh")
    // The first regular file in this order wins. A directory with a key's name is skipped.
    val key = listOf("id_ed25519", "id_ecdsa", "id_rsa").map(sshFolder::resolve).firstOrNull(Files::isRegularFile) ?: return
    // Recorded even when the field already holds a path.
    state.connectionParams.autodetectedKeyPath = key.toString()
    withContext(Dispatchers.EDT) {
      // The Swing field is touched only on the EDT, and a path that is already there is kept.
      if (field.component.text.isEmpty()) field.component.text = key.toString()
    }
  }
}
