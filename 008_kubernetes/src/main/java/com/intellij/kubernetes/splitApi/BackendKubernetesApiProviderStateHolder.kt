/*
 * Holds the backend's mutable Kubernetes API provider state as public flows and a concurrent map,
 * so collectors can observe client-context, kubeconfig, refresh and model changes.
 */
package com.intellij.kubernetes.splitApi

import com.intellij.kubernetes.api.Context
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.api.KubernetesApiProviderInterface
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

open class BackendKubernetesApiProviderStateHolder : KubernetesApiProviderStateHolder {
  override val serviceState: MutableStateFlow<KubernetesClientContextState> = MutableStateFlow(empty())

  /**
   * With no replay or buffer, emit suspends until current collectors take each event, and events
   * emitted while nobody collects are dropped.
   */
  override val apiModelsChangesFlow: MutableSharedFlow<ApiModelsChangedEvent> = MutableSharedFlow()

  override val configState: MutableStateFlow<KubernetesApiProviderInterface.KubeconfigState> =
    MutableStateFlow(KubernetesApiProviderInterface.KubeconfigState.NOT_INITIALISED)

  /**
   * Concurrent map, so models per context can be read and replaced from several threads.
   */
  override val apiModels: ConcurrentHashMap<Context, KubernetesApiModelInterface> = ConcurrentHashMap<Context, KubernetesApiModelInterface>()

  override val refreshingFlow: MutableStateFlow<KubernetesApiProvider.RefreshingFlowState> =
    MutableStateFlow(KubernetesApiProvider.Refreshed)
}
