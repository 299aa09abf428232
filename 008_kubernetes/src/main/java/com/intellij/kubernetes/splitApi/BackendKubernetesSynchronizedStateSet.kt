/*
 * Keeps a set of elements behind a read-write lock. Each change emits an ADDED, REMOVED or UPDATED
 * event on a shared flow and publishes a cloned snapshot. Writers hold the write lock, so events
 * come out in the same order as the changes. A subscriber first gets the current contents replayed
 * as ADDED events and then the live events that follow.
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
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class BackendKubernetesSynchronizedStateSet<T : Any> : AbstractKubernetesSynchronizedStateSet<T>() {
  private val lock = ReentrantReadWriteLock()

  /**
   * With this buffer size tryEmit is expected to succeed; the check after each emit throws
   * IllegalStateException if it does not.
   */
  private val _events = MutableSharedFlow<ApiEvent<T>>(extraBufferCapacity = Int.MAX_VALUE)

  fun add(element: T): Unit = lock.write {
    value.add(element)
    val emit = _events.tryEmit(ApiEvent(ApiEventType.ADDED, element))
    check(emit)
    snapshotsFlow.value = value.clone()
  }

  fun remove(element: T): Unit = lock.write {
    value.remove(element)
    val emit = _events.tryEmit(ApiEvent(ApiEventType.REMOVED, element))
    check(emit)
    snapshotsFlow.value = value.clone()
  }


  /**
   * UPDATED is emitted even when old was not in the set; if old equals new, the element simply
   * stays in the set.
   */
  fun update(old: T, new: T): Unit = lock.write {
    value.remove(old)
    value.add(new)
    val emit = _events.tryEmit(ApiEvent(ApiEventType.UPDATED, new, old = old))
    check(emit)
    snapshotsFlow.value = value.clone()
  }

  /** Removes every element, each told as removed. */
  override fun clear(): Unit = lock.write {
    // toList copies the elements so remove does not change the collection being iterated; the
    // nested write lock is allowed because the lock is reentrant.
    value.toList().forEach { remove(it) }
  }

  fun subscribe(scope: CoroutineScope): Flow<ApiEvent<T>> {
    // Snapshot the current state and link to the live events under the same read lock
    val (state, directLinkFlow) = lock.read {
      val directLinkFlow = Channel<ApiEvent<T>>(Channel.UNLIMITED)

      // UNDISPATCHED runs the collector until it suspends in collect, so it is subscribed before
      // the read lock is released; writers wait for that lock, so every later change reaches the
      // channel.
      scope.launch(start = CoroutineStart.UNDISPATCHED) {
        _events.collect { directLinkFlow.send(it) }
      }

      value.clone() to directLinkFlow
    }

    // The collector that fills the channel runs in the caller's scope, not in this flow, so it
    // keeps running until that scope is cancelled.
    return channelFlow {
      state.forEach {
        send(ApiEvent(ApiEventType.ADDED, it))
      }
      directLinkFlow.receiveAsFlow().collect {
        send(it)
      }
    }
  }
}
