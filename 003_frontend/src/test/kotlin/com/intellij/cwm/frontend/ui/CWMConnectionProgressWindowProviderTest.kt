/*
 * Tests the single registered connectionProgressWindowProvider extension: an attended connection
 * gets a CWMConnectionProgressDialog whose pin handler fills the fingerprint label, and an
 * unattended one gets null.
 */
package com.intellij.cwm.frontend.ui

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.testFramework.TestApplication
import com.jetbrains.thinclient.comms.ConnectionProgressWindowProvider
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class CWMConnectionProgressWindowProviderTest : TestApplication() {
  private val provider
    get() = ExtensionPointName<ConnectionProgressWindowProvider>("com.jetbrains.thinclient.connectionProgressWindowProvider").extensionList.single()

  @Test
  fun `a guest's progress dialog shows the pin it gets as its fingerprint`() {
    val dialog = runBlocking {
      (provider.createConnectionProgressWindow(false, this) as CWMConnectionProgressDialog).also {
        it.pinHandler.handlePin(byteArrayOf(12, 7, 99))
      }
    }
    // The pin bytes 12, 7 and 99 show as decimals joined by spaces; runBlocking waits for the EDT
    // job that the handler launched in its scope before this check runs.
    assertEquals("12 7 99", dialog.fingerprintLabel.text)
  }

  @Test
  fun `an unattended connection has no progress window`() {
    assertNull(runBlocking { provider.createConnectionProgressWindow(true, this) })
  }
}
