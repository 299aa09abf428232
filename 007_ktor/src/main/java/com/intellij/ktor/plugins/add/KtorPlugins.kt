package com.intellij.ktor.plugins.add

import com.intellij.ktor.initializr.json.KtorPluginDescriptor

/** A module's Ktor plugins, split into those of the server and those of the client. */
data class KtorPlugins(val serverPlugins: List<KtorPluginDescriptor>, val clientPlugins: List<KtorPluginDescriptor>) {
  /**
   * Applies one predicate to both lists and keeps the server/client split.
   */
  fun filter(predicate: (KtorPluginDescriptor) -> Boolean) = KtorPlugins(serverPlugins.filter(predicate), clientPlugins.filter(predicate))
}
