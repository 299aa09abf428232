/*
 * Defines a watcher of Kubernetes objects that exposes their state as flows, schedules watch
 * starts and restarts, and publishes manual-update failures and the last watch stop reason as
 * separate StateFlows.
 */
package com.intellij.kubernetes.util

import io.kubernetes.client.common.KubernetesObject
import kotlinx.coroutines.flow.StateFlow

interface KubernetesStateWatcher<T : KubernetesObject>: StateFlowWatcher<T> {
    val updateIsDisabled: Boolean
    fun isWatching(): Boolean
    /**
     * A manual update is needed when no watch is running or updates are disabled, so an active
     * watch with updates disabled still yields true.
     */
    val shouldPerformManualUpdate: Boolean
        get() = !isWatching() || updateIsDisabled

    val manualUpdateFailedReasonFlow: StateFlow<ManualUpdateStatusChangedEvent>
    val watchStoppedReasonFlow: StateFlow<WatchLastStopState>

    suspend fun getValueOrEmptyList(): List<T?>

    fun scheduleStartWatching()
    fun scheduleStartWatchingIfAllowed()
    fun scheduleRestartWatching()

    fun clear()
}
