// Stand-in for the host's Settings dialog: the dialog's settings object, which pages read from their data context,
// and the component a page is shown in.
package com.intellij.openapi.options.ex

import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableGroup
import javax.swing.JComponent

abstract class Settings(private val groups: List<ConfigurableGroup>) {
  /** The page of [id] (its class name or display name), if a group has it. */
  fun find(id: String): Configurable? =
    groups.flatMap { it.configurables }.firstOrNull { it.javaClass.name == id || it.displayName == id }

  fun select(configurable: Configurable?) = selectImpl(configurable)

  protected abstract fun selectImpl(configurable: Configurable?)

  abstract fun getConfigurableWithInitializedUiComponent(configurable: Configurable, initializeUiComponentIfNotYet: Boolean): JComponent?

  companion object {
    @JvmField
    val KEY: DataKey<Settings> = DataKey.create("SettingsEditor")
  }
}

object ConfigurableCardPanel {
  /** The page's component, created now. */
  @JvmStatic
  fun createConfigurableComponent(configurable: Configurable): JComponent? = configurable.createComponent()
}
