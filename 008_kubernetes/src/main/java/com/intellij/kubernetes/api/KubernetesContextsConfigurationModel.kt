/*
 * Merges two KubeConfig objects into one KubeConfigEx. Clusters, contexts and users are
 * concatenated with the left side first. The current context comes from the left unless it is
 * null, and preferences are combined with the right side winning on shared keys.
 */
package com.intellij.kubernetes.api

import io.kubernetes.client.util.KubeConfig
import org.jetbrains.annotations.VisibleForTesting

/**
 * Orders contexts by name, then by kubeConfigUrl to break ties between same-named contexts from
 * different files.
 */
private val contextComparator: Comparator<Context> = Comparator.comparing { context: Context -> context.name }.thenComparing { context: Context -> context.kubeConfigUrl }

@VisibleForTesting
operator fun KubeConfig.plus(other: KubeConfig): KubeConfigEx {
  val currentContext = this.currentContext ?: other.currentContext
  // Preferences that are not a Map are treated as empty rather than failing the merge.
  val thisPreferences = this.preferences as? Map<*, *> ?: emptyMap<String, String>()
  val otherPreferences = other.preferences as? Map<*, *> ?: emptyMap<String, String>()

  @Suppress("UNCHECKED_CAST")
  val mergedPreferences: Map<String, String> = (thisPreferences + otherPreferences) as Map<String, String>
  return KubeConfigEx(
    clusters = plusJoin(this, other) { kubeConfig: KubeConfig -> kubeConfig.clusters },
    contexts = plusJoin(this, other) { kubeConfig: KubeConfig -> kubeConfig.contexts },
    users = plusJoin(this, other) { kubeConfig: KubeConfig -> kubeConfig.users }
  ).apply {
    context = currentContext
    preferences = mergedPreferences
  }
}

/**
 * Duplicates are kept and null lists are skipped, so merging a config with itself doubles every
 * entry.
 */
private fun <T> plusJoin(thisPlus: KubeConfig, other: KubeConfig, keySelector: (KubeConfig) -> List<T>?): ArrayList<T> {
  val result = arrayListOf<T>()
  keySelector.invoke(thisPlus)?.let {
    result.addAll(it)
  }
  keySelector.invoke(other)?.let {
    result.addAll(it)
  }
  return result
}
