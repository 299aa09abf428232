/*
 * Builds a frontend state holder whose properties are flows and a map supplied by observer
 * functions. The private constructor makes createMirror the only way to create one.
 */
package com.intellij.kubernetes.splitApi

import com.intellij.kubernetes.api.Context
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.api.KubernetesApiProviderInterface
import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The refreshingFlow default is fixed at Refreshed, but createMirror always passes its own flow
 * instead.
 */
open class FrontendKubernetesApiProviderStateHolder private constructor(
  override val apiModels: ConcurrentHashMap<Context, KubernetesApiModelInterface>,
  override val serviceState: StateFlow<KubernetesClientContextState>,
  final override val apiModelsChangesFlow: SharedFlow<ApiModelsChangedEvent>,
  final override val configState: StateFlow<KubernetesApiProviderInterface.KubeconfigState>,
  override val refreshingFlow: StateFlow<KubernetesApiProvider.RefreshingFlowState> = MutableStateFlow(KubernetesApiProvider.Refreshed),
) : KubernetesApiProviderStateHolder {

  companion object {
    fun createMirror(
      project: Project,
      coroutineScope: CoroutineScope,
      apiProvider: KubernetesApiProviderInterface,
    ): KubernetesApiProviderStateHolder {
      // This map instance goes both to the context-change observer and to the holder, so the
      // holder exposes whatever entries that observer stores. A concurrent map lets those writes
      // happen while other code reads it.
      val apiModels: ConcurrentHashMap<Context, KubernetesApiModelInterface> = ConcurrentHashMap()
      // The map must exist before this call so the observer and the holder get the same instance.
      val apiModelsChangesFlow = observeKubernetesContextChanges(project, apiProvider, coroutineScope, apiModels)
      val serviceState = observeKubernetesClientState(project, coroutineScope)
      val refreshingFlow = observeRefreshingState(project, coroutineScope)
      val configState = observeKubeconfigState(project, coroutineScope)

      return FrontendKubernetesApiProviderStateHolder(apiModels, serviceState, apiModelsChangesFlow, configState, refreshingFlow)
    }

  }

}
