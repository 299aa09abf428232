// Stand-in for the host's plugins settings page: lists the loaded descriptors' plugin ids.
package com.intellij.ide.plugins

import com.intellij.openapi.application.impl.ApplicationImpl
import com.intellij.openapi.options.Configurable
import javax.swing.JComponent
import javax.swing.JList

class PluginManagerConfigurable : Configurable {
  override fun getDisplayName(): String = "Plugins"

  override fun createComponent(): JComponent = JList(ApplicationImpl.getInstance().descriptors.pluginIds.toTypedArray())

  override fun isModified(): Boolean = false

  override fun apply() {}
}
