// Stand-in for the host's switch of the split debugger mode (an extension point).
package com.intellij.xdebugger.impl

import com.intellij.openapi.extensions.ExtensionPointName

interface XDebuggerSplitModeEnabler {
  fun useSplitDebuggerMode(): Boolean

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<XDebuggerSplitModeEnabler> = ExtensionPointName("com.intellij.xdebugger.splitDebuggerModeEnabler")
  }
}
