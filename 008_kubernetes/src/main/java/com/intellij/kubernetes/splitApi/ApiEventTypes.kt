package com.intellij.kubernetes.splitApi

import com.intellij.kubernetes.api.Context
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import kotlinx.serialization.Serializable

@Serializable
enum class ApiEventType { ADDED, REMOVED, UPDATED }

/**
 * Serializable because the serializable ContextsChangedEvent carries it.
 */
@Serializable
enum class ApiModelEventType { ADDED, REMOVED, UPDATED }

/** A model of [context] was added to or removed from the provider, or its namespace changed. */
class ApiModelsChangedEvent(val type: ApiModelEventType, val apiModel: KubernetesApiModelInterface, val context: Context)
