package com.intellij.kubernetes.util

import kotlinx.coroutines.flow.SharedFlow

/** A list of values kept up to date, and the events that changed it. */
interface StateFlowWatcher<T> {
  /**
   * The current list; each change to it is also reported on events.
   */
  val value: List<T>
  val events: SharedFlow<StateValueEvent>
}

/** What happened to a watched value. */
interface StateValueEvent

/** The value is now [newValue]. */
open class ValueChangedEvent<T>(val newValue: List<T>) : StateValueEvent

/** The watch of one kind began or ended. */
@kotlinx.serialization.Serializable
data class WatchStatusUpdated(val kind: String, val watching: Boolean) : WatchStatusChangedEvent

/**
 * Data objects serialize as one fixed instance, so they compare by type alone.
 */
@kotlinx.serialization.Serializable
data object ManualUpdateSucceeded : ManualUpdateStatusChangedEvent

@kotlinx.serialization.Serializable
data class ManualUpdateFailed(val message: String) : ManualUpdateStatusChangedEvent

/**
 * Like WatchStoppedByRequest and WatchFailed, this tells why the last watch is not running.
 */
@kotlinx.serialization.Serializable
data object WatchNotStarted : WatchLastStopState()

@kotlinx.serialization.Serializable
data object WatchStoppedByRequest : WatchLastStopState()

@kotlinx.serialization.Serializable
data class WatchFailed(val message: String) : WatchLastStopState()
