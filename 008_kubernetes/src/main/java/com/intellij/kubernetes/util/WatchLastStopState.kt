/*
 * A sealed serializable base for watch stop states, usable as both a state value event and a
 * status event.
 */
package com.intellij.kubernetes.util

import kotlinx.serialization.Serializable

@Serializable
sealed class WatchLastStopState: StateValueEvent, StateValueStatusEvent
