// Stand-in for the host's fluent iterable: a list with skip, filter and find.
package com.intellij.util.containers

class JBIterable<E> private constructor(private val items: List<E>) : Iterable<E> by items {
  fun skip(count: Int): JBIterable<E> = JBIterable(items.drop(count))

  fun filter(condition: (E) -> Boolean): JBIterable<E> = JBIterable(items.filter(condition))

  fun find(condition: (E) -> Boolean): E? = items.firstOrNull(condition)

  companion object {
    @JvmStatic
    fun <E> from(items: Iterable<E>): JBIterable<E> = JBIterable(items.toList())
  }
}
