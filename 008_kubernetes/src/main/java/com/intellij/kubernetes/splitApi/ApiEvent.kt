/*
 * Serializable event carrying its type, the current value and an optional previous value.
 */
package com.intellij.kubernetes.splitApi

import kotlinx.serialization.Serializable

@Serializable
data class ApiEvent<T>(val type: ApiEventType, val value: T, val old: T? = null)
