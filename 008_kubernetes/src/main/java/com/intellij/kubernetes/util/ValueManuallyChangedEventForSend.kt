/*
 * A serializable event holding a manually set object list in a public property, usable as both a
 * status event and a state value event.
 */
package com.intellij.kubernetes.util

import io.kubernetes.client.common.KubernetesObject
import kotlinx.serialization.Serializable

@Serializable
class ValueManuallyChangedEventForSend<T: KubernetesObject>(val newValue: List<T>): StateValueStatusEvent, StateValueEvent
