// Stand-in for the host's plugin state: descriptors of the loaded plugins, listeners of plugins loaded and unloaded,
// installed and uninstalled.
package com.intellij.ide.plugins

import com.intellij.openapi.application.impl.ApplicationImpl
import com.intellij.openapi.extensions.PluginId
import com.intellij.util.messages.Topic
import java.util.concurrent.CopyOnWriteArrayList

interface IdeaPluginDescriptor {
  val pluginId: PluginId
}

class PluginDescriptorImpl(override val pluginId: PluginId) : IdeaPluginDescriptor {
  override fun toString(): String = pluginId.idString
}

interface DynamicPluginListener {
  fun pluginLoaded(pluginDescriptor: IdeaPluginDescriptor) {}
  fun pluginUnloaded(pluginDescriptor: IdeaPluginDescriptor, isUpdate: Boolean) {}

  companion object {
    @JvmField
    val TOPIC: Topic<DynamicPluginListener> = Topic(DynamicPluginListener::class.java)
  }
}

interface PluginStateListener {
  fun install(descriptor: IdeaPluginDescriptor)
  fun uninstall(descriptor: IdeaPluginDescriptor)
}

object PluginInstaller {
  private val listeners = CopyOnWriteArrayList<PluginStateListener>()

  @JvmStatic
  fun addStateListener(listener: PluginStateListener) {
    listeners += listener
  }

  @JvmStatic
  fun removeStateListener(listener: PluginStateListener) {
    listeners -= listener
  }

  /** Tells the listeners that [descriptor] was installed. */
  @JvmStatic
  fun installed(descriptor: IdeaPluginDescriptor) = listeners.forEach { it.install(descriptor) }

  @JvmStatic
  fun uninstalled(descriptor: IdeaPluginDescriptor) = listeners.forEach { it.uninstall(descriptor) }
}

object PluginManagerCore {
  /** Whether the host runs from its sources (a system property of the start). */
  @JvmStatic
  fun isRunningFromSources(): Boolean = java.lang.Boolean.getBoolean("idea.running.from.sources")

  /**
   * Each call makes a new descriptor with no equals, unlike the host's one loaded descriptor.
   */
  @JvmStatic
  fun getPlugin(id: PluginId): IdeaPluginDescriptor? =
    ApplicationImpl.getInstance().descriptors.pluginIds.firstOrNull { it == id.idString }?.let { PluginDescriptorImpl(id) }
}
