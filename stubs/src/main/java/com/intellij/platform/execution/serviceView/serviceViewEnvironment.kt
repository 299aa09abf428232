// Stand-in for the host's check whether the Services view runs in this process: it does, in the one process of the stand-in host.
package com.intellij.platform.execution.serviceView

fun shouldEnableServicesViewInCurrentEnvironment(): Boolean = true
