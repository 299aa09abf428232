// Stand-in for the maker's rd viewable map: a map whose handlers hear of each entry added, updated and removed
// (the present entries as added when advised).
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

enum class AddRemove { Add, Remove }

interface IViewableMap<K : Any, V : Any> : MutableMap<K, V>, ISource<IViewableMap.Event<K, V>> {
  sealed class Event<K, V>(val key: K) {
    class Add<K, V>(key: K, val newValue: V) : Event<K, V>(key)
    class Update<K, V>(key: K, val oldValue: V, val newValue: V) : Event<K, V>(key)
    class Remove<K, V>(key: K, val oldValue: V) : Event<K, V>(key)

    /** The value the key has after the event; none when it was removed. */
    val newValueOpt: V?
      get() = when (this) {
        is Add -> newValue
        is Update -> newValue
        is Remove -> null
      }
  }

  /** Calls [handler] with Add for each entry put and Remove for each entry taken away (an update is both). */
  fun adviseAddRemove(lifetime: Lifetime, handler: (AddRemove, K, V) -> Unit) {
    advise(lifetime) { event ->
      when (event) {
        is Event.Add -> handler(AddRemove.Add, event.key, event.newValue)
        is Event.Update -> {
          handler(AddRemove.Remove, event.key, event.oldValue)
          handler(AddRemove.Add, event.key, event.newValue)
        }
        is Event.Remove -> handler(AddRemove.Remove, event.key, event.oldValue)
      }
    }
  }

  /** Calls [handler] for each value with a lifetime that ends when the value is replaced or removed. */
  fun view(lifetime: Lifetime, handler: (Lifetime, K, V) -> Unit) {
    val views = HashMap<K, LifetimeDefinition>()
    adviseAddRemove(lifetime) { kind, key, value ->
      when (kind) {
        AddRemove.Add -> handler(lifetime.createNested().also { views[key] = it }, key, value)
        AddRemove.Remove -> views.remove(key)?.terminate()
      }
    }
  }
}

class ViewableMap<K : Any, V : Any>(private val storage: MutableMap<K, V> = LinkedHashMap()) : IViewableMap<K, V>, AbstractMutableMap<K, V>() {
  private val changes = Signal<IViewableMap.Event<K, V>>()

  override val entries: MutableSet<MutableMap.MutableEntry<K, V>>
    get() = storage.entries

  override fun put(key: K, value: V): V? {
    val old = storage.put(key, value)
    if (old == value) return old
    changes.fire(if (old == null) IViewableMap.Event.Add(key, value) else IViewableMap.Event.Update(key, old, value))
    return old
  }

  override fun remove(key: K): V? {
    val old = storage.remove(key) ?: return null
    changes.fire(IViewableMap.Event.Remove(key, old))
    return old
  }

  override fun advise(lifetime: Lifetime, handler: (IViewableMap.Event<K, V>) -> Unit) {
    if (lifetime.isNotAlive) return
    changes.advise(lifetime, handler)
    storage.toList().forEach { (key, value) -> handler(IViewableMap.Event.Add(key, value)) }
  }
}

/** Calls [handler] with Add for each entry put and Remove for each entry taken away (an update is both). */
fun <K : Any, V : Any> IViewableMap<K, V>.adviseAddRemove(lifetime: Lifetime, handler: (AddRemove, K, V) -> Unit) {
  advise(lifetime) { event ->
    when (event) {
      is IViewableMap.Event.Add -> handler(AddRemove.Add, event.key, event.newValue)
      is IViewableMap.Event.Update -> {
        handler(AddRemove.Remove, event.key, event.oldValue)
        handler(AddRemove.Add, event.key, event.newValue)
      }
      is IViewableMap.Event.Remove -> handler(AddRemove.Remove, event.key, event.oldValue)
    }
  }
}

/** Calls [handler] for each value with a lifetime that ends when the value is replaced or removed. */
fun <K : Any, V : Any> IViewableMap<K, V>.view(lifetime: Lifetime, handler: (Lifetime, K, V) -> Unit) = this.view(lifetime, handler)

/** Calls [handler] with each event until it returns true. */
fun <K : Any, V : Any> IViewableMap<K, V>.adviseUntil(lifetime: Lifetime, handler: (IViewableMap.Event<K, V>) -> Boolean) {
  val definition = lifetime.createNested()
  advise(definition) { event ->
    if (definition.isAlive && handler(event)) definition.terminate()
  }
}
