// Stand-in for the host's lazy value that can be dropped and computed again.
package com.intellij.util.concurrency

class SynchronizedClearableLazy<T>(private val initializer: () -> T) : Lazy<T> {
  private var computed: Any? = NONE

  @Suppress("UNCHECKED_CAST")
  override val value: T
    get() = synchronized(this) {
      if (computed === NONE) computed = initializer()
      computed as T
    }

  override fun isInitialized(): Boolean = synchronized(this) { computed !== NONE }

  fun drop(): Unit = synchronized(this) { computed = NONE }

  private object NONE
}
