/*
 * Suspending callback for one plugin that queries the client and, when the client lacks the
 * plugin, marks it checked and reports the backend install as finished.
 */
package com.jetbrains.rdserver.pluginsSync

import com.intellij.openapi.extensions.PluginId
import kotlinx.coroutines.CoroutineScope

internal class BackendLanguagePluginsSyncManagerListenerInstallClosure1x1(private val manager: BackendLanguagePluginsSyncManager, private val pluginId: PluginId) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    // Nothing to do when the client already has the plugin
    if (manager.pluginSync.isPluginInstalledOnClient.startSuspending(pluginId.idString)) {
      return
    }
    // The plugin enters the shared set before the event fires.
    BackendLanguagePluginsSyncManager.alreadyCheckedPlugins.add(pluginId)
    manager.pluginSync.installOnBackendFinished.fire(pluginId.idString)
  }
}
