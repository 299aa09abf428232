package com.jetbrains.rdserver.debugger

import com.intellij.openapi.client.ClientAppSession
import com.intellij.xdebugger.impl.XDebuggerSplitModeEnabler

/**
 * With no split-mode enablers registered, the streamed LUX debugger is always used.
 */
object BackendDebuggerHost {
  /**
   * A client sees the backend's debugger UI as streamed windows (LUX) unless a split-mode enabler gives it a debugger
   * UI of its own.
   */
  fun useLuxDebugger(session: ClientAppSession): Boolean =
    XDebuggerSplitModeEnabler.EP_NAME.extensionList.none { it.useSplitDebuggerMode() }
}
