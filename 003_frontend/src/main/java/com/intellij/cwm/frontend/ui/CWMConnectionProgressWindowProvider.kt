/*
 * Supplies the connection progress window: an interactive connection gets a
 * CWMConnectionProgressDialog bound to the caller's coroutine scope, while unattended mode gets
 * null.
 */
package com.intellij.cwm.frontend.ui

import com.jetbrains.thinclient.comms.ConnectionProgressWindow
import com.jetbrains.thinclient.comms.ConnectionProgressWindowProvider
import kotlinx.coroutines.CoroutineScope

class CWMConnectionProgressWindowProvider : ConnectionProgressWindowProvider {
  override fun createConnectionProgressWindow(isUnattendedMode: Boolean, cs: CoroutineScope): ConnectionProgressWindow? {
    return if (!isUnattendedMode) {
      CWMConnectionProgressDialog(cs)
    }
    else {
      null
    }
  }
}
