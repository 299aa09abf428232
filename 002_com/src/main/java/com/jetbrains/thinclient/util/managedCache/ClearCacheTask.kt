/*
 * Suspends until the cache's Mutex is free, then empties its map.
 */
package com.jetbrains.thinclient.util.managedCache

import kotlinx.coroutines.sync.withLock

class ClearCacheTask(private val cache: InMemoryPersistentManagedCache) {
    suspend fun clear() {
        cache.lock.withLock { cache.map.clear() }
    }
}
