/*
 * Keeps Kubernetes objects keyed by string in a synchronized state map, so callers can insert,
 * replace, remove, list or clear them. Every change goes through that one map, and subscribers
 * receive its changes as a flow of ApiEvent entries.
 */
package com.intellij.kubernetes.util

import com.intellij.kubernetes.splitApi.ApiEvent
import com.intellij.kubernetes.splitApi.BackendKubernetesSynchronizedStateMap
import io.kubernetes.client.common.KubernetesObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class StateObjectList<T : KubernetesObject> {
    private val currentState: BackendKubernetesSynchronizedStateMap<String, T> = BackendKubernetesSynchronizedStateMap()

    /**
     * Reads the old entry before writing the new one, so the caller gets the replaced value, or
     * null when the key was new.
     */
    fun updateValue(key: String, value: T): T? = currentState[key].also { currentState[key] = value }
    fun removeValue(key: String): T? = currentState.remove(key)

    fun getListValues(): List<T> = currentState.map { it.value }
    fun clear() = currentState.clear()
    fun subscribe(scope: CoroutineScope): Flow<ApiEvent<Map.Entry<String, T>>> =
        currentState.subscribe(scope)
}
