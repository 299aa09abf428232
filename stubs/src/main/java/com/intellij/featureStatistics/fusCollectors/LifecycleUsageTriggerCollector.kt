// Stand-in for the host's usage statistics of the application lifecycle: events go to the log, nothing is sent.
package com.intellij.featureStatistics.fusCollectors

import com.intellij.openapi.diagnostic.Logger

object LifecycleUsageTriggerCollector {
  private val LOG = Logger.getInstance(LifecycleUsageTriggerCollector::class.java)

  @JvmStatic
  fun onIdeStart() {
    LOG.info("lifecycle event: ide.start")
  }
}
