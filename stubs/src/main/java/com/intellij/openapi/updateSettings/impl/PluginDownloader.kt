// Stand-in for the host's plugin downloader: the marketplace download is not rebuilt; installing a plugin that is
// loaded already only tells the plugin-state listeners.
package com.intellij.openapi.updateSettings.impl

import com.intellij.ide.plugins.IdeaPluginDescriptor
import com.intellij.ide.plugins.PluginInstaller

class PluginDownloader private constructor(private val descriptor: IdeaPluginDescriptor) {
  fun install() {
    PluginInstaller.installed(descriptor)
  }

  companion object {
    @JvmStatic
    fun createDownloader(descriptor: IdeaPluginDescriptor): PluginDownloader = PluginDownloader(descriptor)
  }
}
