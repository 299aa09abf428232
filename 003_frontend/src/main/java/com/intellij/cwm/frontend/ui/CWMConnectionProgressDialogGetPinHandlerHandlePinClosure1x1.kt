package com.intellij.cwm.frontend.ui

import kotlinx.coroutines.CoroutineScope

// Shows the received pin bytes as the dialog's fingerprint, separated by spaces.
internal class CWMConnectionProgressDialogGetPinHandlerHandlePinClosure1x1(
  private val dialog: CWMConnectionProgressDialog,
  private val pin: ByteArray,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    dialog.setFingerprintString(pin.joinToString(" ") { it.toString() })
  }
}
