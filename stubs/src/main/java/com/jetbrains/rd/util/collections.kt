// Stand-in for the maker's rd collection helpers.
package com.jetbrains.rd.util

import com.jetbrains.rd.util.lifetime.Lifetime

/** Puts [value] under [key], which must be free, and takes it away when [lifetime] ends. */
fun <K, V> MutableMap<K, V>.addUnique(lifetime: Lifetime, key: K, value: V) {
  require(!containsKey(key)) { "Key $key is already in the map" }
  put(key, value)
  lifetime.onTermination { remove(key) }
}

/** Adds [value], which must not be there yet, and takes it away when [lifetime] ends. */
fun <T> MutableCollection<T>.addUnique(lifetime: Lifetime, value: T) {
  require(!contains(value)) { "$value is already in the collection" }
  add(value)
  lifetime.onTermination { remove(value) }
}
