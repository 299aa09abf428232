package com.intellij.kubernetes.util

import com.google.gson.JsonObject

/** A value computed when first read, and again after [recompute]. */
class RecomputableValue<T>(private val compute: () -> T) {
  @Volatile
  private var computed: Any? = null
  @Volatile
  private var isComputed = false

  @Suppress("UNCHECKED_CAST")
  val value: T
    get() {
      // The flag is read again under the lock, so concurrent first reads compute only once.
      if (!isComputed) synchronized(this) { if (!isComputed) { computed = compute(); isComputed = true } }
      return computed as T
    }

  fun recompute() {
    // Nothing is computed here; the next read of value computes again.
    isComputed = false
  }
}

/** The member as text, or null when it is missing or not a plain value. */
fun JsonObject.optString(key: String): String? = get(key)?.takeIf { it.isJsonPrimitive }?.asString
