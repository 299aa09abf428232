/*
 * Gives the configured-properties node its name and icon. It also builds, per module, a cached
 * multimap from each class that declares a bound property to the configuration keys that use it.
 * collectAllConfigProperties holds that map in a cached value on the module. On a cache miss,
 * getConfigPropertiesMap walks every config file found with imports and asks each file's
 * contributor for all its keys. It resolves each key to its metadata and keeps those whose
 * declaration is a property inside a class.
 */
package com.intellij.spring.boot.application.structure

import com.intellij.ide.presentation.PresentationProvider
import com.intellij.java.analysis.OuterModelsModificationTrackerManager
import com.intellij.microservices.jvm.config.MetaConfigKey
import com.intellij.microservices.jvm.config.MetaConfigKeyReference
import com.intellij.openapi.module.Module
import com.intellij.openapi.util.Pair
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.spring.boot.SpringBootApiBundle
import com.intellij.spring.boot.SpringBootApiIcons
import com.intellij.spring.boot.application.metadata.additional.SpringBootAdditionalConfigModificationTracker
import com.intellij.spring.boot.model.SpringBootConfigurationFileService
import com.intellij.spring.boot.model.SpringBootModelConfigFileContributor
import com.intellij.util.Processor
import com.intellij.util.containers.MultiMap
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UastUtils
import org.jetbrains.uast.toUElement
import javax.swing.Icon

class SpringBootConfiguredPropertiesPresentationProvider : PresentationProvider<SpringBootConfiguredPropertiesProvider>() {
  /**
   * The argument is ignored, so every provider gets the same bundle text.
   */
  override fun getName(t: SpringBootConfiguredPropertiesProvider?): String? = SpringBootApiBundle.message("logical.spring.configured.properties")

  override fun getIcon(t: SpringBootConfiguredPropertiesProvider?): Icon? = SpringBootApiIcons.SpringBoot

  companion object {
    fun collectAllConfigProperties(module: Module): MultiMap<PsiClass, SpringBootMetaKey> {
      // The lambda runs only when the module has no valid cached map.
      return CachedValuesManager.getManager(module.project).getCachedValue(module) {
        val dependencies = ArrayList<Any>()
        val configPropertiesMap = getConfigPropertiesMap(module)

        // Changes to outer models or to additional config metadata invalidate the cached map.
        dependencies.add(OuterModelsModificationTrackerManager.getTracker(module.project))
        dependencies.add(SpringBootAdditionalConfigModificationTracker.getInstance(module.project))
        // The found classes are dependencies too, so editing one of them drops the cached map.
        dependencies.addAll(configPropertiesMap.keySet())
        CachedValueProvider.Result.create(configPropertiesMap, dependencies)
      }
    }

    private fun getConfigPropertiesMap(module: Module): MultiMap<PsiClass, SpringBootMetaKey> {
      val virtualFiles = SpringBootConfigurationFileService.getInstance().findConfigFilesWithImports(
        module, false)
      // With no config files, the shared empty MultiMap is returned and nothing is cached per
      // class.
      if (virtualFiles.isEmpty()) return MultiMap.empty()
      val propertiesMap = MultiMap.create<PsiClass, SpringBootMetaKey>()
      // The contributor must pass pairs whose first element is a PsiElement; any other value fails
      // the cast with a ClassCastException.
      val processor = Processor<Pair<*, *>>{ pair ->
        val resolvedMetaConfigKey = MetaConfigKeyReference.getResolvedMetaConfigKey(
          pair.first as PsiElement)
        // Only keys whose declaration resolves as PROPERTY are kept; unresolved keys and other
        // declaration kinds are ignored.
        if (resolvedMetaConfigKey != null
            && resolvedMetaConfigKey.declarationResolveResult == MetaConfigKey.DeclarationResolveResult.PROPERTY) {
          // The navigation element is converted to UAST so that the enclosing class can be found
          // through one API.
          val uElement = resolvedMetaConfigKey.declaration?.navigationElement.toUElement()
          // Passing true makes the search skip the element itself and look only at its ancestors.
          val containingClass = uElement?.let { UastUtils.getParentOfType(it, UClass::class.java, true) }
          if (containingClass != null) {
            // A class with several matching keys accumulates several entries, and a key that
            // appears twice is added twice.
            propertiesMap.putValue(containingClass.javaPsi, SpringBootMetaKey(pair, resolvedMetaConfigKey))
          }
        }
        // Returning true keeps the contributor processing the remaining keys.
        true
      }
      for (virtualFile in virtualFiles) {
        // Files with no contributor or no PSI file are skipped instead of stopping the walk.
        val contributor = SpringBootModelConfigFileContributor.getContributor(virtualFile) ?: continue
        val file = PsiManager.getInstance(module.project).findFile(virtualFile) ?: continue
        contributor.processAllKeys(file, processor)
      }
      return propertiesMap
    }
  }
}
