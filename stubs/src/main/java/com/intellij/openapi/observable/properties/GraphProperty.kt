// Stand-in for the host's properties of a property graph: values whose listeners hear each change.
package com.intellij.openapi.observable.properties

interface GraphProperty<T> {
  fun get(): T

  fun set(value: T)

  fun afterChange(listener: (T) -> Unit)
}

class PropertyGraph {
  fun <T> property(initial: T): GraphProperty<T> = lazyProperty { initial }

  /** A property whose first value [initial] computes when it is first read. */
  fun <T> lazyProperty(initial: () -> T): GraphProperty<T> = object : GraphProperty<T> {
    private val value by lazy { AtomicProperty(initial()) }

    override fun get(): T = value.get()

    override fun set(value: T) = this.value.set(value)

    override fun afterChange(listener: (T) -> Unit) = value.afterChange(listener)
  }
}
