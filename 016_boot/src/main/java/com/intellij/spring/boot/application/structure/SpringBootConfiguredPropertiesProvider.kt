package com.intellij.spring.boot.application.structure

import com.intellij.ide.presentation.Presentation
import com.intellij.ide.structureView.logical.ExternalElementsProvider
import com.intellij.microservices.jvm.config.MetaConfigKey
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.util.Pair
import com.intellij.psi.PsiClass

/** A key that a configuration file sets ([pair]: the key's element and name) and the config key it resolves to. */
data class SpringBootMetaKey(val pair: Pair<*, *>, val key: MetaConfigKey)

/** Under a class that holds config properties, the keys that the module's configuration files set for it. */
@Presentation(provider = SpringBootConfiguredPropertiesPresentationProvider::class)
class SpringBootConfiguredPropertiesProvider : ExternalElementsProvider<PsiClass, SpringBootMetaKey> {
  /**
   * Builds the whole key list just to test emptiness, so this check costs as much as getElements.
   */
  override fun isApplicable(parent: PsiClass): Boolean = getElements(parent).isNotEmpty()

  override fun getElements(parent: PsiClass): List<SpringBootMetaKey> {
    // A class outside every module has no configuration files, so it gets no keys.
    val module = ModuleUtilCore.findModuleForPsiElement(parent) ?: return emptyList()
    return SpringBootConfiguredPropertiesPresentationProvider.collectAllConfigProperties(module).get(parent).toList()
  }
}
