package com.jetbrains.rdserver.unattendedHost

import com.intellij.diagnostic.IdePerformanceListener
import java.nio.file.Path

/**
 * Listens to IDE UI freeze events and flags the unattended RD host as unresponsive.
 */
class UnattendedHostUiDiagnosticsServiceRegisterClosure internal constructor() : IdePerformanceListener {

  override fun uiFreezeStarted(reportDir: Path) {
    UnattendedHostUiDiagnosticsService.setBackendUnresponsive(true)
  }

  override fun uiFreezeFinished(durationMs: Long, reportDir: Path?) {
    UnattendedHostUiDiagnosticsService.setBackendUnresponsive(false)
  }
}
