// Stand-in for the host's cache interface: a key-value store read and written from coroutines.
package com.intellij.util.io.cache

import kotlinx.coroutines.flow.Flow

interface ManagedCache<K, V> {
  suspend fun entries(): Flow<Pair<K, V>>

  suspend fun put(key: K, value: V)

  suspend fun get(key: K): V?

  suspend fun remove(key: K)
}
