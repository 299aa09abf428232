// Stand-in for the host's thread helpers: joins a thread, interrupting it when it does not end in time.
package com.jetbrains.rd.platform.codeWithMe.util

object ThreadUtil {
  fun gracefullyJoinThread(thread: Thread) {
    if (thread === Thread.currentThread()) return
    thread.join(1000)
    if (thread.isAlive) {
      thread.interrupt()
      thread.join()
    }
  }
}
