package com.intellij.spring.model.highlighting.create

import com.intellij.microservices.jvm.inject.InjectionGeneratorContext
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.spring.CommonSpringModel
import com.intellij.spring.model.actions.generate.SpringBeanDependencyGeneratorHelper
import com.intellij.spring.model.actions.generate.autowire.SpringBeanPointerWrapper

/** Injects the bean [beanWrapper] (a class just created, or a bean chosen) into the class of [context], the usual way for it. */
class SpringUastCreateBeanServiceAutowireBeanHelperClosure1x1(
  elementPointer: SmartPsiElementPointer<PsiElement>,
  beanName: String,
  context: InjectionGeneratorContext,
  private val beanWrapper: SpringBeanPointerWrapper,
  modelProvider: () -> CommonSpringModel?,
) : SpringBeanDependencyGeneratorHelper(elementPointer, beanName, context, modelProvider) {
  /**
   * The bean is injected by the kind of injection the helper chooses. This class only supplies
   * [beanWrapper].
   */
  fun invoke() {
    injectBean(beanWrapper, getInjectionType())
  }
}
