// Stand-in for the host's traffic counts of one protocol entity.
package com.intellij.platform.split.connection.stats.model.entity

class EntityStatistics(val rdid: Long)
