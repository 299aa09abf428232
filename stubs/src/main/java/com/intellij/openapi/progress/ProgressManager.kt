// Stand-in for the host's progress manager: runs a process here with its indicator.
package com.intellij.openapi.progress

import com.intellij.openapi.util.Computable

class ProgressManager private constructor() {
  /** Runs [process] on this thread with [indicator] and returns its result. */
  fun <T> runProcess(process: Computable<T>, indicator: ProgressIndicator?): T = process.compute()

  companion object {
    private val INSTANCE = ProgressManager()

    @JvmStatic
    fun getInstance(): ProgressManager = INSTANCE
  }
}
