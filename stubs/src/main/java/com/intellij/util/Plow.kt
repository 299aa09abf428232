// Stand-in for the host's lazy sequence over a processor-driven producer.
package com.intellij.util

class Plow<T> private constructor(private val producer: (Processor<T>) -> Boolean) {
  /** The first item that matches [predicate]; the producer stops there. */
  fun find(predicate: (T) -> Boolean): T? {
    var found: T? = null
    producer(Processor { if (predicate(it)) { found = it; false } else true })
    return found
  }

  companion object {
    @JvmStatic
    fun <T> of(producer: (Processor<T>) -> Boolean): Plow<T> = Plow(producer)
  }
}
