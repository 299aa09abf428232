/*
 * Mirrors a stream of keyed add, update and remove events into the inherited map inside a
 * coroutine launched on the given scope, and publishes a cloned snapshot after every event.
 */
package com.intellij.kubernetes.splitApi

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class FrontendKubernetesSynchronizedStateMap<K : Comparable<K>, V>(
  val coroutineScope: CoroutineScope,
  flow: Flow<ApiEvent<Map.Entry<K,V>>>
) : AbstractKubernetesSynchronizedStateMap<K, V>() {

  init {
    coroutineScope.launch {
      flow.collect { event ->
        when (event.type) {
          ApiEventType.ADDED -> value.put(event.value.key, event.value.value)
          ApiEventType.REMOVED -> value.remove(event.value.key)
          // An update is handled like an add, because put replaces whatever entry already sits
          // under the same key.
          ApiEventType.UPDATED -> value.put(event.value.key, event.value.value)
        }
        // copy
        snapshotsFlow.value = value.clone()
      }
    }
  }
}
