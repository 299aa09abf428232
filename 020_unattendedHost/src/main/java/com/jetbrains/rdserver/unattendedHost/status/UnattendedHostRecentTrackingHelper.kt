/*
 * Keeps a status file in the IDE system directory fresh. A coroutine in the application scope
 * rewrites it with this process's pid and the time in milliseconds, then waits five minutes, and
 * repeats until the scope is cancelled.
 */
package com.jetbrains.rdserver.unattendedHost.status

import com.intellij.openapi.application.PathManager
import com.intellij.openapi.application.impl.ApplicationImpl
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.nio.file.Files
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Keeps a status file that tells others this host is running, renewed while the application lives.
 */
object UnattendedHostRecentTrackingHelper {
  private const val RENEW_PERIOD_MS = 5 * 60 * 1000L
  private val started = AtomicBoolean()

  fun startCommonStatusRenewal() {
    // Only the first call wins the flag; later calls return without starting a second loop.
    if (!started.compareAndSet(false, true)) return
    ApplicationImpl.getInstance().coroutineScope.launch {
      val file = PathManager.getSystemDir().resolve("unattended-host").resolve("status")
      Files.createDirectories(file.parent)
      while (true) {
        Files.writeString(file, "pid=${ProcessHandle.current().pid()}\nrenewed=${System.currentTimeMillis()}\n")
        delay(RENEW_PERIOD_MS)
      }
    }
  }
}
