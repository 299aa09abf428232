/*
 * A serializable singleton signalling that the value was cleared, usable as both event kinds.
 */
package com.intellij.kubernetes.util

import kotlinx.serialization.Serializable

@Serializable
data object ValueClearedEvent: StateValueEvent, StateValueStatusEvent
