/*
 * Answers whether a name is an existing class or package for a module. Answers are cached per
 * module in maps that compute each key on first lookup. Both caches are dropped when the UAST
 * modification tracker changes, so results follow code edits.
 */
package com.intellij.jpa.ql.editor

import com.intellij.openapi.module.Module
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.uast.UastModificationTracker
import com.intellij.util.containers.ConcurrentFactoryMap

fun isExistingClass(maybeClassFqn: String, module: Module): Boolean =
  getOrCreateClassesMap(module)[maybeClassFqn] ?: false

fun isExistingPackage(maybePackagePrefix: String, module: Module): Boolean =
  getOrCreatePackagesMap(module)[maybePackagePrefix] ?: false

/**
 * Class lookups search the module together with its dependencies and libraries.
 */
private fun getOrCreateClassesMap(module: Module): Map<String, Boolean> =
  CachedValuesManager.getManager(module.project).getCachedValue(module) {
    CachedValueProvider.Result(
      ConcurrentFactoryMap.createMap<String, Boolean> { maybeClassFqn ->
        JavaPsiFacade.getInstance(module.project)
          .findClass(maybeClassFqn, GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module)) != null
      },
      UastModificationTracker.getInstance(project = module.project)
    )
  }

/**
 * Unlike the class map, package lookups pass no module scope to findPackage.
 */
private fun getOrCreatePackagesMap(module: Module): Map<String, Boolean> =
  CachedValuesManager.getManager(module.project).getCachedValue(module) {
    CachedValueProvider.Result.create(
      ConcurrentFactoryMap.createMap<String, Boolean> { maybePackagePrefix ->
        JavaPsiFacade.getInstance(module.project)
          .findPackage(maybePackagePrefix) != null
      },
      UastModificationTracker.getInstance(project = module.project)
    )
  }
