/*
 * Finds Ktor configuration properties for a module by asking each registered KtorPropertySearcher
 * extension in turn. Lookups return the first non-null match in extension-list order. getUniqKeys
 * instead merges the keys of all contributors.
 */
package com.intellij.ktor.configurations.common

import com.intellij.ktor.configurations.common.file.KtorPropertySearcher
import com.intellij.ktor.configurations.common.property.KtorCommonProperty
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
class KtorPropertySearcherService(
  val project: Project) {

  companion object {
    fun getInstance(project: Project): KtorPropertySearcherService = project.service()

    private val EP_NAME =
      ExtensionPointName.create<KtorPropertySearcher<*>>("com.intellij.ktor.configurations.common.file.propertySearcher")
  }

  /**
   * A lazy sequence, so the lookup in findKey stops querying contributors after the first hit.
   */
  private fun getPropertiesContributors() =EP_NAME.extensionList.asSequence()

  fun findKey(
    module: Module,
    key: String): KtorCommonProperty<*>?
    = findKey(getPropertiesContributors(), module, key)

  fun findResolvableKey(
    module: Module,
    key: String): KtorCommonProperty<*>?
    = findKey(getPropertiesContributors().filter(KtorPropertySearcherServiceFindResolvableKeyClosure), module, key)

  private fun findKey(
    contributors: Sequence<KtorPropertySearcher<*>>,
    module: Module,
    key: String): KtorCommonProperty<*>? {
    for (contributor in contributors) {
      // findKey is a Module extension declared on the searcher, brought into scope by with.
      val property = with(contributor) { module.findKey(key) }
      if (property != null) return property
    }
    return null
  }

  /**
   * If several contributors report the same key, the first one wins: keys a,b then b,c give a,b,c,
   * with b coming from the first.
   */
  fun getUniqKeys(module: Module): Sequence<KtorCommonProperty<*>> =
    getPropertiesContributors()
      .flatMap { contributor -> with(contributor) { module.getKeys() } }
      .distinctBy { it.key }

}
