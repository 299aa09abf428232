// Stand-in for the host's logger extensions: lazy debug messages.
package com.intellij.openapi.diagnostic

inline fun Logger.debug(lazyMessage: () -> String) {
  if (isDebugEnabled) debug(lazyMessage())
}
