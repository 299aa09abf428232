/*
 * Keeps a sorted map whose every change is sent as an event, carrying both entries for an update.
 * `subscribe` replays the current entries as ADDED and then passes on later changes. Changes hold
 * the write lock and subscribing holds the read lock, so a change lands either in the replayed
 * copy or in the event stream.
 */
package com.intellij.kubernetes.splitApi

import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.launch

/**
 * A sorted map whose changes are published as events: a subscriber gets the current entries as
 * ADDED, then each change. Every change holds the write lock, so no subscriber sees one half done.
 */
class BackendKubernetesSynchronizedStateMap<K : Comparable<K>, V> : AbstractKubernetesSynchronizedStateMap<K, V>() {
  private val lock = ReentrantReadWriteLock()
  /**
   * With this unbounded extra buffer, `tryEmit` is not expected to fail; `check` throws if it ever
   * returns false.
   */
  private val events = MutableSharedFlow<ApiEvent<Map.Entry<K, V>>>(extraBufferCapacity = Int.MAX_VALUE)

  operator fun set(key: K, newValue: V): Unit = lock.write {
    val old = value.put(key, newValue)
    // A key that was absent yields ADDED. A key that was present yields UPDATED, carrying the new
    // entry and then the old one.
    check(events.tryEmit(if (old == null) ApiEvent(ApiEventType.ADDED, SimpleEntry(key, newValue))
                         else ApiEvent(ApiEventType.UPDATED, SimpleEntry(key, newValue), SimpleEntry(key, old))))
    snapshotsFlow.value = value.clone()
  }

  fun remove(key: K): V? = lock.write {
    // Removing an absent key returns null and sends no event.
    val old = value.remove(key) ?: return null
    check(events.tryEmit(ApiEvent(ApiEventType.REMOVED, SimpleEntry(key, old))))
    snapshotsFlow.value = value.clone()
    old
  }

  fun clear(): Unit = lock.write {
    // Copies the keys first and then removes each through `remove`, so every entry sends its own
    // REMOVED event. The nested write lock is allowed because the lock is reentrant.
    value.keys.toList().forEach { remove(it) }
  }

  fun subscribe(scope: CoroutineScope): Flow<ApiEvent<Map.Entry<K, V>>> {
    val (state, directLinkFlow) = lock.read {
      val directLinkFlow = Channel<ApiEvent<Map.Entry<K, V>>>(Channel.UNLIMITED)
      // UNDISPATCHED starts collecting before `launch` returns, while the read lock still blocks
      // writers, so no event falls between the copy and the subscription.
      scope.launch(start = CoroutineStart.UNDISPATCHED) { events.collect { directLinkFlow.send(it) } }
      value.clone() to directLinkFlow
    }
    return channelFlow {
      // Sends the copied entries as ADDED before forwarding any queued live event.
      state.forEach { (key, value) -> send(ApiEvent<Map.Entry<K, V>>(ApiEventType.ADDED, SimpleEntry(key, value))) }
      for (event in directLinkFlow) send(event)
    }
  }
}
