/*
 * Mirrors the backend provider's state into the frontend. Each function subscribes, inside the
 * given scope, to one flow that RemoteKubernetesApiProvider serves for the project, and turns it
 * into a shared or state flow. Context change events also update the caller's model map: ADDED
 * creates a FrontendKubernetesApiModel and REMOVED disposes one. Each emitted event carries the
 * model the map held, so the map and the events stay in step.
 */
package com.intellij.kubernetes.splitApi

import com.intellij.kubernetes.api.Context
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.api.KubernetesApiProviderInterface
import com.intellij.kubernetes.frontend.FrontendKubernetesApiModel
import com.intellij.openapi.project.Project
import com.intellij.platform.project.projectId
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Keeps [models] as the frontend's models of the backend's contexts, and tells each change: a model
 * added or removed, or a context whose namespace changed.
 */
fun observeKubernetesContextChanges(project: Project, provider: KubernetesApiProviderInterface, coroutineScope: CoroutineScope,
                                    models: ConcurrentHashMap<Context, KubernetesApiModelInterface>): SharedFlow<ApiModelsChangedEvent> {
  // A collector that subscribes late still gets up to the last 64 changes. The extra buffer lets
  // emit go on past slow collectors until it fills too.
  val changes = MutableSharedFlow<ApiModelsChangedEvent>(replay = 64, extraBufferCapacity = 64)
  coroutineScope.launch {
    RemoteKubernetesApiProvider.getInstanceAsync().contextChangesFlow(project.projectId()).collect { event ->
      val model = when (event.type) {
        // computeIfAbsent keeps the model already mapped to the context, so a repeated ADDED event
        // emits the same model instead of making a second one.
        ApiModelEventType.ADDED -> models.computeIfAbsent(event.context) { FrontendKubernetesApiModel(provider, coroutineScope, it) }
        // An event for a context without a model is dropped and nothing is emitted. Otherwise the
        // removed model is disposed before the event tells of it.
        ApiModelEventType.REMOVED -> models.remove(event.context)?.also { it.dispose() } ?: return@collect
        ApiModelEventType.UPDATED -> models[event.context] ?: return@collect
      }
      changes.emit(ApiModelsChangedEvent(event.type, model, event.context))
    }
  }
  return changes
}

/**
 * Eager sharing collects the backend state as soon as the scope runs, whether or not anything
 * reads it. empty() is shown until the first value arrives.
 */
fun observeKubernetesClientState(project: Project, coroutineScope: CoroutineScope): StateFlow<KubernetesClientContextState> =
  flow { RemoteKubernetesApiProvider.getInstanceAsync().getProviderState(project.projectId()).collect { emit(it) } }
    .stateIn(coroutineScope, SharingStarted.Eagerly, empty())

/**
 * The backend's boolean becomes InProgress or Refreshed. Refreshed is also shown before the first
 * value arrives.
 */
fun observeRefreshingState(project: Project, coroutineScope: CoroutineScope): StateFlow<KubernetesApiProvider.RefreshingFlowState> =
  flow { RemoteKubernetesApiProvider.getInstanceAsync().getIsRefreshing(project.projectId()).collect { emit(it) } }
    .map { if (it) KubernetesApiProvider.InProgress else KubernetesApiProvider.Refreshed }
    .stateIn(coroutineScope, SharingStarted.Eagerly, KubernetesApiProvider.Refreshed)

fun observeKubeconfigState(project: Project, coroutineScope: CoroutineScope): StateFlow<KubernetesApiProviderInterface.KubeconfigState> =
  flow { RemoteKubernetesApiProvider.getInstanceAsync().configStateFlow(project.projectId()).collect { emit(it) } }
    .stateIn(coroutineScope, SharingStarted.Eagerly, KubernetesApiProviderInterface.KubeconfigState.NOT_INITIALISED)
