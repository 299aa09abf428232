// Stand-in for the host's concurrency helpers.
package com.intellij.util

import java.util.concurrent.atomic.AtomicBoolean

object ConcurrencyUtil {
  /** A runnable that runs [action] on its first call only. */
  @JvmStatic
  fun once(action: Runnable): Runnable {
    val done = AtomicBoolean()
    return Runnable { if (done.compareAndSet(false, true)) action.run() }
  }
}
