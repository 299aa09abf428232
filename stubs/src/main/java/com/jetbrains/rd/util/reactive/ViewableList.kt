// Stand-in for the maker's rd viewable list: a list whose handlers hear of each element added and removed
// (the present elements as added when advised).
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

interface IViewableList<T> : MutableList<T>, ISource<IViewableList.Event<T>> {
  sealed class Event<T>(val index: Int, val value: T) {
    class Add<T>(index: Int, value: T) : Event<T>(index, value)
    class Remove<T>(index: Int, value: T) : Event<T>(index, value)
  }

  /** Calls [handler] for each element with its index and a lifetime that ends when the element is removed. */
  fun view(lifetime: Lifetime, handler: (Lifetime, Int, T) -> Unit) {
    val views = ArrayList<LifetimeDefinition>()
    advise(lifetime) { event ->
      when (event) {
        is Event.Add -> lifetime.createNested().also { views.add(event.index, it) }.let { handler(it, event.index, event.value) }
        is Event.Remove -> views.removeAt(event.index).terminate()
      }
    }
  }
}

class ViewableList<T>(private val storage: MutableList<T> = ArrayList()) : IViewableList<T>, AbstractMutableList<T>() {
  private val changes = Signal<IViewableList.Event<T>>()

  override val size: Int
    get() = storage.size

  override fun get(index: Int): T = storage[index]

  override fun add(index: Int, element: T) {
    storage.add(index, element)
    changes.fire(IViewableList.Event.Add(index, element))
  }

  override fun removeAt(index: Int): T {
    val removed = storage.removeAt(index)
    changes.fire(IViewableList.Event.Remove(index, removed))
    return removed
  }

  override fun set(index: Int, element: T): T {
    // Replacing an element fires a remove and then an add here, unlike rd, whose viewable list
    // fires one update event.
    val old = removeAt(index)
    add(index, element)
    return old
  }

  override fun advise(lifetime: Lifetime, handler: (IViewableList.Event<T>) -> Unit) {
    if (lifetime.isNotAlive) return
    changes.advise(lifetime, handler)
    storage.toList().forEachIndexed { index, value -> handler(IViewableList.Event.Add(index, value)) }
  }
}
