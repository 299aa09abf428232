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

/** The Spring model of a module: the stereotype beans of the classes it and its dependencies declare. */
class SpringModelUtils {
  fun getPsiClassSpringModel(psiClass: PsiClass): CommonSpringModel {
    val module = ModuleUtilCore.findModuleForPsiElement(psiClass)
    return BeansSpringModel(module, NotNullLazyValue.lazy { module?.let { getStereotypeBeans(it) }.orEmpty() })
  }

  private fun getStereotypeBeans(module: Module): List<SpringBeanPointer<*>> {
    val scope = GlobalSearchScope.moduleWithDependenciesScope(module)
    fun classes(all: Array<PsiClass>): Sequence<PsiClass> = all.asSequence().flatMap { sequenceOf(it) + classes(it.innerClasses) }
    return PsiManager.getInstance(module.project).files.asSequence()
      .filter { it is PsiJavaFile && scope.contains(it.virtualFile) }
      .flatMap { classes((it as PsiJavaFile).classes) }
      .filter { SpringCommonUtils.isAnnotatedComponent(it) }
      .map { BeanService.getInstance().createSpringBeanPointer(SpringMetaStereotypeComponent(null, it)) }
      .toList()
  }

  companion object {
    private val INSTANCE = SpringModelUtils()

    @JvmStatic
    fun getInstance(): SpringModelUtils = INSTANCE
  }
}
