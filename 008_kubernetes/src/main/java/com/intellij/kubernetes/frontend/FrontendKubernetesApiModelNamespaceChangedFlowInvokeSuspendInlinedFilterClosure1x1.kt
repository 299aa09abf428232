package com.intellij.kubernetes.frontend

import com.intellij.kubernetes.splitApi.ApiModelsChangedEvent

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Filters for current context, emits event downstream if it applies to the same context
 */
public class FrontendKubernetesApiModelNamespaceChangedFlowInvokeSuspendInlinedFilterClosure1x1(
  private val upstream: Flow<ApiModelsChangedEvent>,
  private val model: FrontendKubernetesApiModel
) : Flow<ApiModelsChangedEvent> {
  override suspend fun collect(collector: FlowCollector<ApiModelsChangedEvent>) {
    upstream.collect(NamespaceEventFilter(collector, model))
  }
}
