package com.intellij.kubernetes.splitApi

import java.util.concurrent.ConcurrentSkipListSet
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The set twin of [AbstractKubernetesSynchronizedStateMap]: a sorted thread-safe set whose reads
 * work on a copy, and a flow of its snapshots.
 */
abstract class AbstractKubernetesSynchronizedStateSet<T> : Set<T> {
  /**
   * Elements are ordered by their natural order, so they must be Comparable.
   */
  protected val value: ConcurrentSkipListSet<T> = ConcurrentSkipListSet()
  protected val snapshotsFlow: MutableStateFlow<Set<T>> = MutableStateFlow(emptySet())

  val stateFlow: StateFlow<Set<T>>
    get() = snapshotsFlow.asStateFlow()

  /**
   * Each read works on its own copy, so a change made during the read does not affect it.
   */
  override val size: Int get() = value.clone().size
  override fun isEmpty(): Boolean = value.clone().isEmpty()
  override fun contains(element: @UnsafeVariance T): Boolean = value.clone().contains(element)
  override fun containsAll(elements: Collection<@UnsafeVariance T>): Boolean = value.clone().containsAll(elements)
  /**
   * The iterator runs over a copy, so it never sees later changes and never fails because of them.
   */
  override fun iterator(): Iterator<T> = value.clone().iterator()

  open fun clear() {
    value.clear()
    snapshotsFlow.value = emptySet()
  }
}
