/*
 * Builds the Spring model for a class on demand: a BeansSpringModel whose bean list is computed
 * lazily, the first time the model is asked for its beans. The list joins two parts. The first is
 * the stereotype-annotated classes found in Java files of the module and its dependencies. The
 * second is the beans that every registered implicit-context provider adds, and only a test
 * context configuration class gets these. A class outside any module gets a model with no beans.
 * One shared instance is reached through getInstance.
 */
package com.intellij.spring.model.utils

import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.util.NotNullLazyValue
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiJavaFile
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.spring.CommonSpringModel
import com.intellij.spring.contexts.model.BeansSpringModel
import com.intellij.spring.model.BeanService
import com.intellij.spring.model.SpringBeanPointer
import com.intellij.spring.model.jam.stereotype.SpringMetaStereotypeComponent
import com.intellij.spring.model.jam.testContexts.ContextConfiguration
import com.intellij.spring.model.jam.testContexts.SpringTestContextUtil
import com.intellij.spring.model.jam.testContexts.SpringTestingImplicitContextsProvider

/**
 * The Spring model of a class: the stereotype beans of the classes its module and dependencies declare, and for a test
 * class with a context, the beans the test frameworks add.
 */
class SpringModelUtils {
  /**
   * The lazy value puts off the file scan until beans are first needed. module?.let with orEmpty()
   * turns a null module into an empty list instead of failing.
   */
  fun getPsiClassSpringModel(psiClass: PsiClass): CommonSpringModel {
    val module = ModuleUtilCore.findModuleForPsiElement(psiClass)
    return BeansSpringModel(module, NotNullLazyValue.lazy { module?.let { getStereotypeBeans(it) + getTestingBeans(it, psiClass) }.orEmpty() })
  }

  private fun getTestingBeans(module: Module, psiClass: PsiClass): List<SpringBeanPointer<*>> {
    // Only classes that SpringTestContextUtil counts as test context configuration classes get
    // testing beans. Any other class gets an empty list, so its model holds only stereotype beans.
    if (!SpringTestContextUtil.getInstance().isTestContextConfigurationClass(psiClass)) return emptyList()
    val beans = mutableListOf<SpringBeanPointer<*>>()
    // Each provider is asked for models built around a ContextConfiguration of psiClass and an
    // empty set. Every bean of every model is appended, and the processor returns true, so the
    // walk never stops early.
    SpringTestingImplicitContextsProvider.EP_NAME.extensionList.flatMap { it.getModels(module, ContextConfiguration { psiClass }, emptySet()) }
      .forEach { model -> model.processAllBeans({ beans += it; true }, false) }
    return beans
  }

  private fun getStereotypeBeans(module: Module): List<SpringBeanPointer<*>> {
    // The scope is the module plus its dependencies, so beans declared in a depended-on module are
    // found; files outside it are filtered out below.
    val scope = GlobalSearchScope.moduleWithDependenciesScope(module)
    // Walks nested classes recursively. For Outer containing Inner containing Deep, the sequence
    // yields Outer, Inner, Deep, so annotated inner classes become beans too.
    fun classes(all: Array<PsiClass>): Sequence<PsiClass> = all.asSequence().flatMap { sequenceOf(it) + classes(it.innerClasses) }
    // Of the files PsiManager lists, only Java files inside the scope pass. Of their classes, only
    // bean candidates with a direct or meta stereotype become bean pointers.
    return PsiManager.getInstance(module.project).files.asSequence()
      .filter { it is PsiJavaFile && scope.contains(it.virtualFile) }
      .flatMap { classes((it as PsiJavaFile).classes) }
      .filter { SpringCommonUtils.isAnnotatedComponent(it) }
      .map { BeanService.getInstance().createSpringBeanPointer(SpringMetaStereotypeComponent(null, it)) }
      .toList()
  }

  companion object {
    /**
     * The class keeps no fields, so one instance serves every caller.
     */
    private val INSTANCE = SpringModelUtils()

    @JvmStatic
    fun getInstance(): SpringModelUtils = INSTANCE
  }
}
