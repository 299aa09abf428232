// Stand-in for the host's wire statistics of the split mode connection: how traffic is counted, and per-entity counts.
package com.intellij.platform.split.connection.stats.wire

import com.intellij.platform.split.connection.stats.model.entity.EntityStatistics

enum class WireStatisticsMode { Disabled, Total, PerEntity }

interface WireStatistics {
  fun collectionMode(): WireStatisticsMode

  fun statisticsFor(rdid: Long): EntityStatistics
}
