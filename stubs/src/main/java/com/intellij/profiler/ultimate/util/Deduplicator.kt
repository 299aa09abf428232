// Stand-in for the profiler's deduplicator: hands back one shared instance for equal values and equal arrays.
package com.intellij.profiler.ultimate.util

class Deduplicator {
  internal val instances = HashMap<Any, Any>()
}

@Suppress("UNCHECKED_CAST")
fun <T : Any> T.deduplicate(d: Deduplicator): T = d.instances.getOrPut(this) { this } as T

fun IntArray.deduplicate(d: Deduplicator): IntArray = d.instances.getOrPut(javaClass to toList()) { this } as IntArray

fun LongArray.deduplicate(d: Deduplicator): LongArray = d.instances.getOrPut(javaClass to toList()) { this } as LongArray

@Suppress("UNCHECKED_CAST")
fun <T> Array<T>.deduplicate(d: Deduplicator): Array<T> = d.instances.getOrPut(javaClass to toList()) { this } as Array<T>
