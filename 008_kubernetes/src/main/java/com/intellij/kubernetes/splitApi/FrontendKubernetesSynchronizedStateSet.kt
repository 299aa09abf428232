/*
 * Mirrors a stream of element add, update and remove events into the inherited set inside a
 * coroutine launched on the given scope, and publishes a cloned snapshot after every event.
 */
package com.intellij.kubernetes.splitApi

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class FrontendKubernetesSynchronizedStateSet<T>(
  val coroutineScope: CoroutineScope,
  flow: Flow<ApiEvent<T>>
) : AbstractKubernetesSynchronizedStateSet<T>() {
  init {
    coroutineScope.launch {
      flow.collect { event ->
        when (event.type) {
          ApiEventType.ADDED -> value.add(event.value)
          ApiEventType.REMOVED -> value.remove(event.value)
          ApiEventType.UPDATED -> {
            // An update must carry the previous element in old, or the !! throws; the old element
            // is removed first because the changed one may not match it.
            value.remove(event.old!!)
            value.add(event.value)
          }
        }

        // copy
        snapshotsFlow.value = value.clone()
      }
    }
  }


}
