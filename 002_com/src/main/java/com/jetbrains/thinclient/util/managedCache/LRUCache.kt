/*
 * Map that drops its least recently accessed entry once an insert pushes its size past a registry
 * limit.
 */
package com.jetbrains.thinclient.util.managedCache

import com.intellij.openapi.util.registry.Registry

/**
 * The true flag orders entries by access, not insertion.
 */
class LRUCache<K, V> : LinkedHashMap<K, V>(10, 0.8f, true) {
    companion object {
        private val registryKey = ""
    }

    private val MAX_IN_MEMORY_CACHE_SIZE = Registry.intValue(registryKey)

    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>?) = size > MAX_IN_MEMORY_CACHE_SIZE
}
