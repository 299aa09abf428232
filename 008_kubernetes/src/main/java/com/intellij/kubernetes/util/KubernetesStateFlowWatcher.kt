/*
 * Keeps the objects of one entity kind of a model in a state flow, filled either by one-off reads
 * or by a loop that lists and then watches. The value is null until the first successful read and
 * after clear, and each change is also sent as an event. One job runs watchLoop. Start and restart
 * choose between watching and a single read based on whether the model is connected or a watch was
 * already running.
 */
package com.intellij.kubernetes.util

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.openapi.diagnostic.logger
import io.kubernetes.client.common.KubernetesObject
import io.kubernetes.client.util.Watch
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The objects of one kind in a model: read when asked for while the model is not connected, and
 * watched while it is. [value] is empty until they were first read, and after [clear].
 */
class KubernetesStateFlowWatcher<T : KubernetesObject>(
  private val model: KubernetesApiModel,
  private val entity: KubernetesEntity<T, *>,
  private val coroutineScope: CoroutineScope,
) : KubernetesStateWatcher<T> {
  /**
   * Null rather than empty marks "never read"; getValueOrEmptyList and scheduleRestartWatching
   * both check for it.
   */
  private val state = MutableStateFlow<List<T>?>(null)
  /**
   * The buffer of 64 lets emit and clear's tryEmit get past slow collectors. Once the buffer is
   * full, tryEmit drops the event.
   */
  private val _events = MutableSharedFlow<StateValueEvent>(extraBufferCapacity = 64)
  /**
   * Serializes one-off reads: a second caller waits, then lists again.
   */
  private val manualUpdateMutex = Mutex()
  @Volatile
  private var watchJob: Job? = null

  override val value: List<T> get() = state.value.orEmpty()
  override val events: SharedFlow<StateValueEvent> = _events

  /** Whether the objects were read since the start or the last [clear]. */
  val isLoaded: Boolean get() = state.value != null

  override val updateIsDisabled: Boolean get() = !isWatching()
  override fun isWatching(): Boolean = watchJob?.isActive == true

  override val manualUpdateFailedReasonFlow: MutableStateFlow<ManualUpdateStatusChangedEvent> = MutableStateFlow(ManualUpdateSucceeded)
  override val watchStoppedReasonFlow: MutableStateFlow<WatchLastStopState> = MutableStateFlow(WatchNotStarted)

  override suspend fun getValueOrEmptyList(): List<T?> {
    // Reads once when nothing was ever read. After a failed read the value stays null and an empty
    // list is returned.
    if (state.value == null) manualUpdate()
    return value
  }

  /** Reads the objects once; a failure leaves the value as it was and is told by [manualUpdateFailedReasonFlow]. */
  suspend fun manualUpdate() = manualUpdateMutex.withLock {
    try {
      @Suppress("UNCHECKED_CAST")
      val items = model.list(entity).items as List<T>
      // The value is set before the event, so a collector that reads value sees the new list.
      state.value = items
      manualUpdateFailedReasonFlow.value = ManualUpdateSucceeded
      _events.emit(ValueManuallyChangedEvent(items))
    }
    catch (e: CancellationException) {
      // Cancellation is rethrown so the coroutine still stops. Any other failure keeps the old
      // value.
      throw e
    }
    catch (e: Exception) {
      logger<KubernetesStateFlowWatcher<*>>().warn("Cannot list ${entity.plural}: ${e.message}")
      manualUpdateFailedReasonFlow.value = ManualUpdateFailed(e.message ?: e.toString())
    }
  }

  /** Reads the objects, in the background, unless they are watched. */
  fun scheduleManualUpdate(): Job = coroutineScope.launch { if (!isWatching()) manualUpdate() }

  override fun scheduleStartWatching() {
    if (isWatching()) return
    // The stored job makes isWatching true until the loop ends or stopWatching cancels it.
    watchJob = coroutineScope.launch { watchLoop() }
  }

  override fun scheduleStartWatchingIfAllowed() {
    if (model.isConnected) scheduleStartWatching()
  }

  override fun scheduleRestartWatching() {
    val watching = isWatching()
    stopWatching()
    // A running watch or a connected model restarts the watch. Otherwise, if the value was read
    // before, one read runs in the background; if it was never read, nothing happens.
    if (watching || model.isConnected) scheduleStartWatching() else if (state.value != null) scheduleManualUpdate()
  }

  fun stopWatching() {
    watchJob?.cancel()
    watchJob = null
    // This is set even when nothing was watching.
    watchStoppedReasonFlow.value = WatchStoppedByRequest
  }

  /** Lists the objects, then applies each change the watch tells of; starts over when the stream ends. */
  private suspend fun watchLoop() {
    // Sent once when the loop starts, not on each restart. The finally block sends the end however
    // the loop exits.
    model.emitWatchStatusUpdatedEvent(WatchStatusUpdated(entity.kind, true))
    try {
      while (true) {
        val list = try {
          model.list(entity)
        }
        catch (e: CancellationException) {
          throw e
        }
        catch (e: Exception) {
          watchStoppedReasonFlow.value = WatchFailed(e.message ?: e.toString())
          delay(RESTART_DELAY_MS)
          // A failed list waits RESTART_DELAY_MS, then tries the list again.
          continue
        }
        @Suppress("UNCHECKED_CAST")
        val objects = (list.items as List<T>).associateByTo(LinkedHashMap()) { it.key }
        state.value = objects.values.toList()
        _events.emit(ValueChangedEvent(state.value.orEmpty()))
        // The channel is unlimited, so the watch never waits for this loop to apply its events.
        val events = Channel<Watch.Response<T>>(Channel.UNLIMITED)
        val reader = coroutineScope.launch {
          try {
            // The watch starts from the list's resource version, so changes made after the list
            // are delivered as events.
            model.watch(entity, list.metadata?.resourceVersion, events)
          }
          catch (e: CancellationException) {
            throw e
          }
          catch (e: Exception) {
            watchStoppedReasonFlow.value = WatchFailed(e.message ?: e.toString())
          }
          finally {
            // Closing the channel ends the for loop below whenever the watch returns or fails.
            events.close()
          }
        }
        try {
          for (event in events) {
            // An event without an object, or of a type other than ADDED, MODIFIED or DELETED,
            // leaves the value unchanged and emits nothing.
            val item = event.`object` ?: continue
            when (event.type) {
              "ADDED", "MODIFIED" -> objects[item.key] = item
              "DELETED" -> objects.remove(item.key)
              else -> continue
            }
            state.value = objects.values.toList()
            _events.emit(ValueChangedEvent(state.value.orEmpty()))
          }
        }
        finally {
          // Stops the watch when this loop is cancelled or throws.
          reader.cancel()
        }
        // Once the stream ends, waits a second, then lists everything again.
        delay(RESTART_DELAY_MS)
      }
    }
    finally {
      model.emitWatchStatusUpdatedEvent(WatchStatusUpdated(entity.kind, false))
    }
  }

  override fun clear() {
    state.value = null
    // clear does not suspend, so it uses tryEmit.
    _events.tryEmit(ValueClearedEvent)
  }

  /** The value as it changes: null until read. */
  val stateFlow: StateFlow<List<T>?> get() = state

  /**
   * Namespace default and name web give default/web. An object with no namespace gives /web.
   */
  private val T.key: String get() = metadata?.namespace.orEmpty() + "/" + metadata?.name

  private companion object {
    const val RESTART_DELAY_MS = 1000L
  }
}
