package com.intellij.spring.model.actions.generate.autowire

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.reflect.KMutableProperty0

/** A toggle of the popup that reads and writes one setting. */
private class SettingToggle(setting: KMutableProperty0<Boolean>) : BeanToggleOption {
  /**
   * Delegating to the property reference sends every read and write straight to the settings
   * object, so the toggle keeps no state of its own and cannot drift from the setting.
   */
  override var isSelected: Boolean by setting
}

/** Search in libraries. */
internal fun SpringBeanChoosePopupInitActionsGroupClosure(settings: BeanStructureLoaderSettings): BeanToggleOption = SettingToggle(settings::searchInLibraries)

/** Show the project's beans. */
internal fun SpringBeanChoosePopupViewSettingsActionGroupClosure(settings: BeanStructureLoaderSettings): BeanToggleOption = SettingToggle(settings::showProjectBeans)

/** Show repositories. */
internal fun SpringBeanChoosePopupViewSettingsActionGroupClosure3(settings: BeanStructureLoaderSettings): BeanToggleOption = SettingToggle(settings::showRepositories)

/** Show services. */
internal fun SpringBeanChoosePopupViewSettingsActionGroupClosure5(settings: BeanStructureLoaderSettings): BeanToggleOption = SettingToggle(settings::showServices)

/** Show packages. */
internal fun SpringBeanChoosePopupViewSettingsActionGroupClosure7(settings: BeanStructureViewSettings): BeanToggleOption = SettingToggle(settings::showPackages)

/** Show the beans' implementation classes. */
internal fun SpringBeanChoosePopupViewSettingsActionGroupClosure9(settings: BeanStructureViewSettings): BeanToggleOption = SettingToggle(settings::showBeanImpl)

/** Group the beans. */
internal fun SpringBeanChoosePopupViewSettingsActionGroupClosure11(settings: BeanStructureLoaderSettings): BeanToggleOption = SettingToggle(settings::groupBeans)

/** Show the beans as their base classes too. */
internal fun SpringBeanChoosePopupViewSettingsActionGroupClosure13(settings: BeanStructureLoaderSettings): BeanToggleOption = SettingToggle(settings::showBaseClasses)

/** Loads the beans again, then shows them in the popup's tree. */
internal class SpringBeanChoosePopupReloadModelClosure1x1(private val popup: SpringBeanChoosePopup<*>) : suspend (CoroutineScope) -> Unit {
  // The two steps run in order: the tree is refreshed only after the reload has finished, so the
  // popup never shows a half-loaded model.
  override suspend fun invoke(scope: CoroutineScope) {
    // Reloading reads the bean model, so it runs inside a read action.
    readAction { popup.treeStructure.reload() }
    // Swing components may only be touched on the EDT, so the refresh switches there.
    withContext(Dispatchers.EDT) { popup.refreshTree() }
  }
}
