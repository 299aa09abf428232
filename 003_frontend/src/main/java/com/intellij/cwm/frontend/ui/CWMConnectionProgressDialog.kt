package com.intellij.cwm.frontend.ui

import com.intellij.openapi.application.EDT
import com.jetbrains.thinclient.comms.ConnectionProgressWindow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import javax.swing.JLabel

/** The connection-progress window of a guest: it shows the connection's fingerprint once the pin arrives. */
class CWMConnectionProgressDialog(private val cs: CoroutineScope) : ConnectionProgressWindow {
  /**
   * Internal so the provider test can read the shown fingerprint.
   */
  internal val fingerprintLabel = JLabel()

  fun setFingerprintString(fingerprint: String) {
    fingerprintLabel.text = fingerprint
  }

  /**
   * The pin may arrive on any thread; the label is set on the EDT, in a coroutine of cs.
   */
  override val pinHandler = ConnectionProgressWindow.PinHandler { pin ->
    cs.launch(Dispatchers.EDT, block = CWMConnectionProgressDialogGetPinHandlerHandlePinClosure1x1(this, pin))
  }
}
