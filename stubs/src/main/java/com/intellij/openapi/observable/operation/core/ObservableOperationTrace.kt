// Stand-in for the host's trace of an operation that listeners hear finish.
package com.intellij.openapi.observable.operation.core

import java.util.concurrent.CopyOnWriteArrayList

class ObservableOperationTrace {
  private val listeners = CopyOnWriteArrayList<() -> Unit>()

  fun addListener(listener: () -> Unit) {
    listeners += listener
  }
}

/**
 * Listeners are kept but never called here, unlike the host's.
 */
fun ObservableOperationTrace.whenOperationFinished(listener: () -> Unit) = addListener(listener)
