package com.jetbrains.rdserver.pluginsSync

import com.intellij.ide.plugins.IdeaPluginDescriptor
import com.intellij.ide.plugins.PluginInstaller
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.ide.plugins.PluginStateListener
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.updateSettings.impl.PluginDownloader
import com.jetbrains.rd.ide.model.PluginSyncModel
import com.jetbrains.rd.ide.model.pluginSyncModel
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rdserver.core.protocol
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps a client's language plugins in step with the backend's (a per-client service): the client hears of each
 * plugin installed or uninstalled on the backend, and may ask the backend to install one.
 */
class BackendLanguagePluginsSyncManager(session: ClientAppSession) : LifetimedService() {
  val pluginSync: PluginSyncModel = session.protocol.pluginSyncModel

  private val listener = object : PluginStateListener {
    override fun install(descriptor: IdeaPluginDescriptor) {
      // Runs on the service's scope, so pending work is cancelled once the service ends.
      serviceLifetime.coroutineScope.launch(block = BackendLanguagePluginsSyncManagerListenerInstallClosure1x1(this@BackendLanguagePluginsSyncManager, descriptor.pluginId))
    }

    override fun uninstall(descriptor: IdeaPluginDescriptor) {
      serviceLifetime.coroutineScope.launch(block = BackendLanguagePluginsSyncManagerListenerUninstallClosure1x1(this@BackendLanguagePluginsSyncManager, descriptor.pluginId))
    }
  }

  init {
    // The listener is added only if the service still lives, and it is removed when the service's
    // lifetime ends.
    serviceLifetime.bracketIfAlive({ PluginInstaller.addStateListener(listener) }, { PluginInstaller.removeStateListener(listener) })
    registerInstallOnBackendHandler()
  }

  private fun registerInstallOnBackendHandler() {
    // Answers false when the backend knows no plugin with that id. True means only that the
    // download was started.
    pluginSync.installOnBackend.set { id ->
      val descriptor = PluginManagerCore.getPlugin(PluginId.getId(id)) ?: return@set false
      serviceLifetime.coroutineScope.launch(block = BackendLanguagePluginsSyncManagerRegisterInstallOnBackendHandlerClosure1x1(PluginDownloader.createDownloader(descriptor)))
      true
    }
  }

  /**
   * Shared by all clients and all instances of this service.
   */
  companion object {
    /** The plugins whose state a client has heard of already. */
    val alreadyCheckedPlugins: MutableSet<PluginId> = ConcurrentHashMap.newKeySet()
  }
}
