package com.jetbrains.rdserver.debugger

import com.intellij.idea.AppMode
import com.intellij.openapi.util.registry.Registry
import com.intellij.util.PlatformUtils
import com.intellij.xdebugger.impl.XDebuggerSplitModeEnabler

/**
 * Enables the split debugger mode on a remote development host running IntelliJ,
 * when the corresponding registry key is set.
 */
class RemDevServerSplitDebuggerModeEnabler : XDebuggerSplitModeEnabler {
  override fun useSplitDebuggerMode(): Boolean = AppMode.isRemoteDevHost() &&
                                                 PlatformUtils.isIntelliJ() &&
                                                 Registry.`is`(splitModeRegistryKey)

  companion object {
    private val splitModeRegistryKey: String = decode("")

    // The registry key is kept XOR-encoded with a repeating 7-entry mask.
    private fun decode(encoded: String): String {
      val chars = encoded.toCharArray()
      for (i in chars.indices) {
        val mask = when (i % 7) {
          0 -> 51
          1 -> 50
          2 -> 65
          3 -> 102
          4 -> 1
          5 -> 82
          else -> 60
        }
        chars[i] = (chars[i].code xor (79 xor mask)).toChar()
      }
      return String(chars).intern()
    }
  }
}
