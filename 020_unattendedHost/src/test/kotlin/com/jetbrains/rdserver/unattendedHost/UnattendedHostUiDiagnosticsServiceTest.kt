/*
 * Checks that the UI diagnostics service reports the backend as unresponsive during a UI freeze
 * only once unattended mode is on. A freeze published before the mode is set leaves the flag
 * false, one published after sets it, and the finish event clears it.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.diagnostic.IdePerformanceListener
import com.intellij.testFramework.TestApplication
import com.jetbrains.rdserver.unattendedHost.connection.UnattendedModeManagerImpl
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class UnattendedHostUiDiagnosticsServiceTest : TestApplication() {
  @Test
  fun `in unattended mode the backend is unresponsive while the UI is frozen`() {
    // A synchronous publisher runs the listeners during the call, so each assert sees the updated
    // flag.
    val freezes = app.messageBus.syncPublisher(IdePerformanceListener.TOPIC)
    val diagnostics = app.getService(UnattendedHostUiDiagnosticsService::class.java)

    freezes.uiFreezeStarted(dir)
    assertFalse(diagnostics.isBackendUnresponsive.value)

    app.getService(UnattendedModeManagerImpl::class.java).setUnattendedMode(true)
    freezes.uiFreezeStarted(dir)
    assertTrue(diagnostics.isBackendUnresponsive.value)
    freezes.uiFreezeFinished(1500, dir)
    assertFalse(diagnostics.isBackendUnresponsive.value)
  }
}
