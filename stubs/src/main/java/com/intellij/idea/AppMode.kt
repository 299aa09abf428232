// Stand-in for the host's mode of the running application: a remote-development host when started so
// (the system property idea.remote.dev.host).
package com.intellij.idea

object AppMode {
  @JvmStatic
  fun isRemoteDevHost(): Boolean = java.lang.Boolean.getBoolean("idea.remote.dev.host")
}
