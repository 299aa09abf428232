// Stand-in for the host's settings dialogs: pages open in a Swing option pane and apply on OK;
// with no display nothing can be shown, so nothing is applied.
package com.intellij.ide.actions

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableGroup
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import javax.swing.JOptionPane

class ShowSettingsUtilImpl : ShowSettingsUtil() {
  override fun showSettingsDialog(project: Project?, vararg groups: ConfigurableGroup) {
    // Each page opens in its own option pane, one after another, where the host shows a single
    // settings dialog for all the groups.
    groups.flatMap { it.configurables }.forEach { editConfigurable(project, it) }
  }

  override fun editConfigurable(project: Project?, configurable: Configurable): Boolean {
    if (ApplicationManager.getApplication().isHeadlessEnvironment) return false
    configurable.reset()
    val chosen = JOptionPane.showConfirmDialog(null, configurable.createComponent(), configurable.displayName, JOptionPane.OK_CANCEL_OPTION)
    if (chosen != JOptionPane.OK_OPTION || !configurable.isModified) return false
    configurable.apply()
    return true
  }

  override fun <T : Configurable> showSettingsDialog(project: Project?, configurableClass: Class<T>) {
    (APPLICATION_CONFIGURABLE.extensionList + PROJECT_CONFIGURABLE.extensionList).firstOrNull { configurableClass.isInstance(it) }
      ?.let { editConfigurable(project, it) }
  }

  companion object {
    private val APPLICATION_CONFIGURABLE = ExtensionPointName<Configurable>("com.intellij.applicationConfigurable")
    private val PROJECT_CONFIGURABLE = ExtensionPointName<Configurable>("com.intellij.projectConfigurable")

    /** One group with the settings pages the descriptors declare. */
    @JvmStatic
    fun getConfigurableGroups(project: Project?, withIdeSettings: Boolean): Array<ConfigurableGroup> {
      // The project is ignored and no project pages are added; the host's groups hold those pages
      // as well.
      val pages = if (withIdeSettings) APPLICATION_CONFIGURABLE.extensionList else emptyList()
      return arrayOf(object : ConfigurableGroup {
        override fun getDisplayName(): String = "Settings"
        override fun getConfigurables(): List<Configurable> = pages
      })
    }
  }
}
