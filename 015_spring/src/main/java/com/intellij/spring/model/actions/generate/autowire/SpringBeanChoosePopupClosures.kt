package com.intellij.spring.model.actions.generate.autowire

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Search in libraries. */
internal class SpringBeanChoosePopupInitActionsGroupClosure(private val settings: BeanStructureLoaderSettings) : BeanToggleOption {
  override var isSelected: Boolean by settings::searchInLibraries
}

/** Show the project's beans. */
internal class SpringBeanChoosePopupViewSettingsActionGroupClosure(private val settings: BeanStructureLoaderSettings) : BeanToggleOption {
  override var isSelected: Boolean by settings::showProjectBeans
}

/** Show repositories. */
internal class SpringBeanChoosePopupViewSettingsActionGroupClosure3(private val settings: BeanStructureLoaderSettings) : BeanToggleOption {
  override var isSelected: Boolean by settings::showRepositories
}

/** Show services. */
internal class SpringBeanChoosePopupViewSettingsActionGroupClosure5(private val settings: BeanStructureLoaderSettings) : BeanToggleOption {
  override var isSelected: Boolean by settings::showServices
}

/** Show packages. */
internal class SpringBeanChoosePopupViewSettingsActionGroupClosure7(private val settings: BeanStructureViewSettings) : BeanToggleOption {
  override var isSelected: Boolean by settings::showPackages
}

/** Show the beans' implementation classes. */
internal class SpringBeanChoosePopupViewSettingsActionGroupClosure9(private val settings: BeanStructureViewSettings) : BeanToggleOption {
  override var isSelected: Boolean by settings::showBeanImpl
}

/** Group the beans. */
internal class SpringBeanChoosePopupViewSettingsActionGroupClosure11(private val settings: BeanStructureLoaderSettings) : BeanToggleOption {
  override var isSelected: Boolean by settings::groupBeans
}

/** Show the beans as their base classes too. */
internal class SpringBeanChoosePopupViewSettingsActionGroupClosure13(private val settings: BeanStructureLoaderSettings) : BeanToggleOption {
  override var isSelected: Boolean by settings::showBaseClasses
}

/** Loads the beans again, then shows them in the popup's tree. */
internal class SpringBeanChoosePopupReloadModelClosure1x1(private val popup: SpringBeanChoosePopup<*>) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    readAction { popup.treeStructure.reload() }
    withContext(Dispatchers.EDT) { popup.refreshTree() }
  }
}
