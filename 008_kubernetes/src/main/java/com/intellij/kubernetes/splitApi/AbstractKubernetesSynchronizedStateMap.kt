/*
 * Exposes a sorted concurrent map as a read-only Map, with a StateFlow of snapshots for observers.
 * Subclasses write through the protected value and publish through snapshotsFlow.
 */
package com.intellij.kubernetes.splitApi

import java.util.concurrent.ConcurrentSkipListMap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * [ConcurrentSkipListMap] provides a sorted thread-safe (weakly-consistent) view of its data,
 * so reads work on a clone() copy of the underlying collection.
 */
abstract class AbstractKubernetesSynchronizedStateMap<K : Comparable<K>, V> : Map<K, V> {

  protected val value: ConcurrentSkipListMap<K, V> = ConcurrentSkipListMap()
  /**
   * Starts empty and changes only when a subclass emits; it does not follow value on its own.
   */
  protected val snapshotsFlow: MutableStateFlow<Map<K, V>> = MutableStateFlow(emptyMap())

  val stateFlow: StateFlow<Map<K, V>>
    get() = snapshotsFlow.asStateFlow()

  /**
   * Each member clones separately, so calling size and then get may see two different states of
   * the map.
   */
  override val size: Int get() = value.clone().size
  override val keys: Set<K> get() = value.clone().keys
  override val values: Collection<V> get() = value.clone().values
  override val entries: Set<Map.Entry<K, V>> get() = value.clone().entries

  override fun isEmpty(): Boolean = value.clone().isEmpty()
  override fun containsKey(key: K): Boolean = value.clone().containsKey(key)
  override fun containsValue(value: @UnsafeVariance V): Boolean = this.value.clone().containsValue(value)
  override operator fun get(key: K): V? = value.clone()[key]
}
