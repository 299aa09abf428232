package com.intellij.kubernetes

/** How many of the kinds a model was asked for are watched. */
data class KubernetesWatchApiStatistics(val watchedKinds: Int, val requestedKinds: Int)
