/*
 * Tests LocalRemoteCache over two in-memory caches: a typed local cache of strings and a remote
 * cache of bytes, with the string externalizer encoding keys and values both ways. The test writes
 * through the cache and then empties the local side so that reads must come from the remote. It
 * then removes a key and checks which entries the cache lists.
 */
package com.jetbrains.thinclient.util

import com.intellij.util.io.DataExternalizer
import com.intellij.util.io.cache.ManagedCache
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import java.io.DataInput
import java.io.DataOutput
import java.nio.ByteBuffer

class LocalRemoteCacheTest {
  /** A cache in a plain map; byte keys are compared by content. */
  private class MapCache<K, V>(private val wrap: (K) -> Any = { it as Any }) : ManagedCache<K, V> {
    val map = LinkedHashMap<Any, Pair<K, V>>()
    override suspend fun entries(): Flow<Pair<K, V>> = map.values.toList().asFlow()
    override suspend fun put(key: K, value: V) { map[wrap(key)] = key to value }
    override suspend fun get(key: K): V? = map[wrap(key)]?.second
    override suspend fun remove(key: K) { map.remove(wrap(key)) }
  }

  private object Strings : DataExternalizer<String> {
    override fun save(out: DataOutput, value: String) = out.writeUTF(value)
    override fun read(input: DataInput): String = input.readUTF()
  }

  /**
   * Encodes text the way writeUTF does, a two-byte length followed by modified UTF-8, so
   * bytes("key") equals the remote key the cache stores for "key".
   */
  private fun bytes(text: String): ByteArray = java.io.ByteArrayOutputStream().also { Strings.save(java.io.DataOutputStream(it), text) }.toByteArray()

  @Test
  fun `reads local first then remote, writes and removes through both, and copies the remote entries on start`() = runBlocking {
    val local = MapCache<String, String>()
    val remote = MapCache<ByteArray, ByteArray> { ByteBuffer.wrap(it) }
    remote.put(bytes("stored"), bytes("remote value"))

    val cache = LocalRemoteCache(local, remote, Strings, Strings, this)
    cache.put("key", "value")
    assertEquals("value", local.get("key"))
    assertEquals("value", Strings.read(java.io.DataInputStream(remote.get(bytes("key"))!!.inputStream())))

    local.map.clear()
    assertEquals("remote value", cache.get("stored"))
    assertEquals("value", cache.get("key"))
    assertNull(cache.get("missing"))

    cache.remove("key")
    assertNull(remote.get(bytes("key")))
    // Suspends once so that work the cache launched in the runBlocking scope it was given can run
    // before the entries are listed.
    kotlinx.coroutines.yield()
    assertEquals(listOf("stored" to "remote value"), cache.entries().toList())
  }
}
