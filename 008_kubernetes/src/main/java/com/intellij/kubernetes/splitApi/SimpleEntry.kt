/*
 * A serializable key/value pair usable wherever a Map.Entry is expected.
 */
package com.intellij.kubernetes.splitApi

import kotlinx.serialization.Serializable

@Serializable
internal data class SimpleEntry<K, V>(override val key: K, override val value: V) : Map.Entry<K, V>
