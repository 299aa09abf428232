package com.intellij.spring.model.actions.generate.autowire

import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiType
import com.intellij.spring.SpringPresentationProvider
import com.intellij.spring.model.SpringBeanPointer
import javax.swing.Icon

/** A bean as it is offered for injection: the name and type it is injected under, its icon and where it lies (its package). */
data class SpringBeanPointerWrapper(
  val bean: SpringBeanPointer<*>,
  val name: String = bean.name ?: "",
  val icon: Icon? = SpringPresentationProvider.getSpringIcon(bean),
  val injectedBeanType: PsiType? = bean.effectiveBeanTypes.firstOrNull(),
  val location: String? = bean.beanClass?.qualifiedName?.let { StringUtil.getPackageName(it) },
  val isCollection: Boolean = false,
)
