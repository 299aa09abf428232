// Stand-in for the host's description of a tool window to register.
package com.intellij.openapi.wm

class RegisterToolWindowTask(val id: String)
