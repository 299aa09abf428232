/*
 * A serializable sealed event type that is both a state value event and a status event.
 */
package com.intellij.kubernetes.util

import kotlinx.serialization.Serializable

/**
 * Being sealed lets kotlinx serialization encode its subtypes polymorphically.
 */
@Serializable
sealed interface WatchStatusChangedEvent : StateValueEvent, StateValueStatusEvent
