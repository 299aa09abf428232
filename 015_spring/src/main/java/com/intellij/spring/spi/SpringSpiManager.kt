package com.intellij.spring.spi

import com.intellij.lang.properties.IProperty
import com.intellij.openapi.module.Module
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.PairProcessor

/** The classes a module's spring.factories files list (Spring's service loading, SPI). */
class SpringSpiManager private constructor(private val module: Module) {
  /** Hands each listed class (only [valueHint] when given) with its property to [processor]; false when it stopped. */
  fun processClassesListValues(includeTests: Boolean, valueHint: String?, processor: PairProcessor<IProperty, PsiClass?>): Boolean {
    val index = ProjectFileIndex.getInstance(module.project)
    val scope = GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module)
    // Without tests, the scope is narrowed to files outside test sources.
    return processSpiIndexValues(module.project, if (includeTests) scope else scope.intersectWith(object : GlobalSearchScope(module.project) {
      // Library files are never in test source content, so they stay in scope.
      override fun contains(file: com.intellij.openapi.vfs.VirtualFile): Boolean = !index.isInTestSourceContent(file)
    }), valueHint, processor)
  }

  companion object {
    @JvmStatic
    fun getInstance(module: Module): SpringSpiManager = SpringSpiManager(module)
  }
}
