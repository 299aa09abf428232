/*
 * A sealed serializable event type that counts as both a state value event and a status event.
 */
package com.intellij.kubernetes.util

import kotlinx.serialization.Serializable

@Serializable
sealed interface ManualUpdateStatusChangedEvent: StateValueEvent, StateValueStatusEvent
