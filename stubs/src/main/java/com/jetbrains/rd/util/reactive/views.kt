// Stand-in for the maker's rd property helpers: defaults and views of values that may be absent.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

fun <T : Any> IOptPropertyView<T>.valueOrDefault(default: T): T = valueOrNull ?: default

/** Calls [handler] for each non-null value with a lifetime that ends when the value changes. */
fun <T : Any> IPropertyView<T?>.viewNotNull(lifetime: Lifetime, handler: (Lifetime, T) -> Unit) {
  var current: LifetimeDefinition? = null
  advise(lifetime) { value ->
    current?.terminate()
    current = value?.let { lifetime.createNested().also { nested -> handler(nested, value) } }
  }
}
