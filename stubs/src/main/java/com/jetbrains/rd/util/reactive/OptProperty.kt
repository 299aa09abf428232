// Stand-in for the maker's rd optional property: a property that may have no value yet.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime

interface IOptPropertyView<out T : Any> : ISource<T> {
  val valueOrNull: T?
  val change: ISource<T>
}

interface IOptProperty<T : Any> : IOptPropertyView<T> {
  fun set(newValue: T)
}

class OptProperty<T : Any>(initial: T? = null) : IOptProperty<T> {
  override val change = Signal<T>()

  @Volatile
  override var valueOrNull: T? = initial
    private set

  /** The value; reading it before one is set fails. */
  var value: T
    get() = valueOrNull ?: throw IllegalStateException("No value is set")
    set(newValue) = set(newValue)

  override fun set(newValue: T) {
    if (valueOrNull == newValue) return
    valueOrNull = newValue
    change.fire(newValue)
  }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    if (lifetime.isNotAlive) return
    change.advise(lifetime, handler)
    valueOrNull?.let(handler)
  }
}
