package com.jetbrains.thinclient.lux

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.platform.split.connection.stats.wire.WireStatistics

/** The frontend's remote UI: the wire statistics of its connection, when the connection counts them. */
@Service(Service.Level.APP)
class LuxClientService {
  /**
   * Volatile, so a write from one thread is seen by later reads on other threads without a lock.
   */
  @Volatile
  var wireStats: WireStatistics? = null

  companion object {
    @JvmStatic
    fun getInstance(): LuxClientService = service()
  }
}
