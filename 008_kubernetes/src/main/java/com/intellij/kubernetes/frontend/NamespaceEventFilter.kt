package com.intellij.kubernetes.frontend

import com.intellij.kubernetes.splitApi.ApiModelsChangedEvent

import kotlinx.coroutines.flow.FlowCollector

/**
 * Filters for current context, passes event downstream if it applies to the same context
 */
public class NamespaceEventFilter(private val collector: FlowCollector<ApiModelsChangedEvent>,
                                  private val model: FrontendKubernetesApiModel) : FlowCollector<ApiModelsChangedEvent> {
  override suspend fun emit(value: ApiModelsChangedEvent) {
    if (value.context.name == model.currentContextObject.name) collector.emit(value)
  }
}
