package com.jetbrains.thinclient.util.managedCache

import com.intellij.util.io.cache.ManagedCache
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.nio.ByteBuffer

/**
 * A byte-level cache kept in memory, its least recently used entries dropped past the registry's size cap.
 */
class InMemoryPersistentManagedCache : ManagedCache<ByteArray, ByteArray> {
  val lock = Mutex()

  // keys are wrapped so that equal contents find the same entry
  val map: MutableMap<ByteBuffer, ByteArray> = LRUCache()

  override suspend fun entries(): Flow<Pair<ByteArray, ByteArray>> =
    lock.withLock { map.map { (key, value) -> key.array() to value } }.asFlow()

  override suspend fun put(key: ByteArray, value: ByteArray) {
    // The key is copied, so later changes to the caller's array cannot alter a stored key or its
    // hash.
    lock.withLock { map[ByteBuffer.wrap(key.copyOf())] = value }
  }

  /**
   * Lookups wrap without copying, because ByteBuffer equality compares contents.
   */
  override suspend fun get(key: ByteArray): ByteArray? = lock.withLock { map[ByteBuffer.wrap(key)] }

  override suspend fun remove(key: ByteArray) {
    lock.withLock { map.remove(ByteBuffer.wrap(key)) }
  }

  suspend fun clear() {
    ClearCacheTask(this).clear()
  }
}
