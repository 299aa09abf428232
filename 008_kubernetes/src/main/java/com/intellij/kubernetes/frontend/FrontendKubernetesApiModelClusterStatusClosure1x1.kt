/*
 * Bridges a flow into a producer channel, passing each collected cluster status on unchanged.
 */
package com.intellij.kubernetes.frontend

import com.intellij.kubernetes.api.KubernetesApiModel

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

internal class FrontendKubernetesApiModelClusterStatusClosure1x1(private val channel: ProducerScope<KubernetesApiModel.ClusterStatus>) : FlowCollector<KubernetesApiModel.ClusterStatus> {
  override suspend fun emit(value: KubernetesApiModel.ClusterStatus) {
    // Suspends until the channel takes the value, which pauses the upstream flow.
    channel.send(value)
  }
}
