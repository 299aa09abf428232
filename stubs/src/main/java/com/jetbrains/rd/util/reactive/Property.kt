// Stand-in for the maker's rd properties: a value whose handlers get the current value when advised and each new one.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime

interface IPropertyView<out T> : ISource<T> {
  val value: T
  val change: ISource<T>
}

interface IProperty<T> : IPropertyView<T> {
  override var value: T

  fun set(newValue: T) {
    value = newValue
  }
}

open class Property<T>(initial: T) : IProperty<T> {
  override val change = Signal<T>()

  @Volatile
  override var value: T = initial
    set(newValue) {
      if (field == newValue) return
      field = newValue
      change.fire(newValue)
    }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    if (lifetime.isNotAlive) return
    change.advise(lifetime, handler)
    handler(value)
  }
}

/** Calls [handler] with the previous value (none at first) and the new one. */
fun <T> IPropertyView<T>.adviseWithPrev(lifetime: Lifetime, handler: (prev: Maybe<T>, cur: T) -> Unit) {
  var previous: Maybe<T> = Maybe.None
  advise(lifetime) { current ->
    val old = previous
    previous = Maybe.Just(current)
    handler(old, current)
  }
}

/** Keeps [target] equal to this property while [lifetime] lives. */
fun <T> IPropertyView<T>.flowInto(lifetime: Lifetime, target: IProperty<in T>) {
  advise(lifetime) { target.set(it) }
}

/** Runs [handler] each time the value becomes true, with a lifetime that ends when it turns false. */
fun IPropertyView<Boolean>.whenTrue(lifetime: Lifetime, handler: (Lifetime) -> Unit) {
  var current: com.jetbrains.rd.util.lifetime.LifetimeDefinition? = null
  advise(lifetime) { value ->
    current?.terminate()
    current = if (value) lifetime.createNested().also { handler(it) } else null
  }
}
