/*
 * Collects model-change events, stores each event's current namespace on the model, then signals
 * the producer channel with Unit.
 */
package com.intellij.kubernetes.frontend

import com.intellij.kubernetes.splitApi.ApiModelsChangedEvent

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

internal class FrontendKubernetesApiModelNamespaceChangedFlowClosure1x2(
  private val model: FrontendKubernetesApiModel,
  private val channel: ProducerScope<Unit>
) : FlowCollector<ApiModelsChangedEvent> {
  override suspend fun emit(value: ApiModelsChangedEvent) {
    // Set before signalling, so whoever receives the Unit reads the new namespace.
    model.namespaceForRequest = value.context.currentNamespace
    channel.send(Unit)
  }
}
