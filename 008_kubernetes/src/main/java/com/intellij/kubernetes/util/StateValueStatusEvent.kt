/*
 * A sealed serializable marker shared by the value and status events that follow.
 */
package com.intellij.kubernetes.util

import kotlinx.serialization.Serializable

@Serializable
sealed interface StateValueStatusEvent
