/*
 * Exposes a Kubernetes API provider's shared state as observable flows, plus a concurrent map of
 * API models keyed by context. The added and removed streams both come from the single
 * change-event flow, filtered by event type.
 */
package com.intellij.kubernetes.splitApi

import com.intellij.kubernetes.api.Context
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.api.KubernetesApiProviderInterface
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

interface KubernetesApiProviderStateHolder {

  val serviceState: StateFlow<KubernetesClientContextState>
  val apiModelsChangesFlow: SharedFlow<ApiModelsChangedEvent>

  val configState: StateFlow<KubernetesApiProviderInterface.KubeconfigState?>
  val apiModels: ConcurrentHashMap<Context, KubernetesApiModelInterface>
  val refreshingFlow: StateFlow<KubernetesApiProvider.RefreshingFlowState>

  /**
   * Each access builds a new flow over the shared event stream, so every collector filters and
   * maps the events independently; removals go through the sibling flow below.
   */
  val apiModelAdded: Flow<KubernetesApiModelInterface>
    get() = apiModelsChangesFlow
      .filter { it.type == ApiModelEventType.ADDED }
      .map { it.apiModel }

  val apiModelRemoved: Flow<KubernetesApiModelInterface>
    get() = apiModelsChangesFlow
      .filter { it.type == ApiModelEventType.REMOVED }
      .map { it.apiModel }
}
