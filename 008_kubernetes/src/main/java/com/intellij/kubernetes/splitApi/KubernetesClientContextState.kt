package com.intellij.kubernetes.splitApi

import com.intellij.kubernetes.api.Context
import kotlinx.serialization.Serializable

/** What the backend provider shows: its current context and the contexts that have a model. */
@Serializable
data class KubernetesClientContextState(val currentContext: String?, val contexts: List<Context>)

/** The state before the backend told any. */
fun empty(): KubernetesClientContextState = KubernetesClientContextState(null, emptyList())

/** A context's model was added, removed, or changed its namespace. */
@Serializable
data class ContextsChangedEvent(val type: ApiModelEventType, val context: Context)
