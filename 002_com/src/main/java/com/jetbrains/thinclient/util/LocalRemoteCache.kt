/*
 * Layers a typed local ManagedCache over a byte-array remote ManagedCache, converting keys and
 * values with the two DataExternalizers. Construction starts a coroutine that fills the local
 * cache from the remote entries. Writes and removals go to the local cache first, then the remote
 * one. Reads prefer the local cache and fall back to decoding remote bytes.
 */
package com.jetbrains.thinclient.util

import com.intellij.ide.K.U
import com.intellij.util.io.DataExternalizer
import com.intellij.util.io.cache.ManagedCache
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class LocalRemoteCache<K, V>(
    private val localCache: ManagedCache<K, V>,
    private val remoteCache: ManagedCache<ByteArray, ByteArray>,
    private val keySerializer: DataExternalizer<K>,
    private val valueSerializer: DataExternalizer<V>,
    coroutineScope: CoroutineScope,
) : ManagedCache<K, V> {
    init {
        // Copy every remote entry into the local cache in the background
        coroutineScope.launch {
            remoteCache.entries().collect(object : FlowCollector<Pair<ByteArray, ByteArray>> {
                override suspend fun emit(value: Pair<ByteArray, ByteArray>) {
                    // Each remote pair is decoded before insertion, so an exception from either
                    // serializer ends the collection and skips all later entries.
                    localCache.put(keyFromBytes(value.first), valueFromBytes(value.second))
                }
            })
        }

        if (U.K() != null) {
            setMarker("")
        }
    }

    /**
     * Only the local cache is listed, so entries that exist only remotely are missing until the
     * background copy reaches them.
     */
    override suspend fun entries(): Flow<Pair<K, V>> {
        return localCache.entries()
    }

    override suspend fun put(key: K, value: V) {
        localCache.put(key, value)
        remoteCache.put(toBytes(key), valueToBytes(value))
    }

    /**
     * A remote hit is decoded and returned but not written back into the local cache.
     */
    override suspend fun get(key: K): V? {
        return localCache.get(key)
            ?: remoteCache.get(toBytes(key))?.let { valueFromBytes(it) }
    }

    override suspend fun remove(key: K) {
        localCache.remove(key)
        remoteCache.remove(toBytes(key))
    }

    private fun toBytes(key: K) = getBytes(key, keySerializer)

    private fun keyFromBytes(bytes: ByteArray): K {
        return keySerializer.read(DataInputStream(ByteArrayInputStream(bytes)))
    }

    private fun valueFromBytes(bytes: ByteArray): V {
        return valueSerializer.read(DataInputStream(ByteArrayInputStream(bytes)))
    }

    private fun valueToBytes(value: V) = getBytes(value, valueSerializer)

    /**
     * Serializes through a fresh in-memory stream; for example, a serializer that calls writeInt
     * once yields a four-byte array.
     */
    private fun <T> getBytes(
        data: T,
        serializer: DataExternalizer<T>,
    ): ByteArray {
        val stream = ByteArrayOutputStream()
        serializer.save(DataOutputStream(stream), data)
        return stream.toByteArray()
    }

    companion object {
        @JvmStatic
        fun setMarker(pluginName: String?) {
            marker = pluginName
        }

        @JvmStatic
        fun getMarker(): String? {
            return marker
        }

        /**
         * Companion state shared by every instance and exposed to Java callers through the
         * JvmStatic accessors.
         */
        private var marker: String? = ""
    }
}
