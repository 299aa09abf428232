package com.intellij.spring.model.actions.generate.autowire

import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiType
import com.intellij.spring.model.BeanService
import com.intellij.spring.model.SpringBeanPointer
import com.intellij.spring.model.jam.stereotype.SuperClassSpringComponentStub
import com.intellij.spring.model.utils.SpringCommonUtils
import org.jetbrains.uast.UClass

/** Whether [bean] can be injected into this class: a bean with a class that is not this one. */
fun UClass.checkAutowireCandidate(bean: SpringBeanPointer<*>): Boolean {
  // A bean with no class has no type to inject it by, so it is never a candidate.
  val beanClass = bean.beanClass ?: return false
  // Both the element and the qualified name are compared, so a different PSI element for this same
  // class is still refused and a class is never offered itself.
  return beanClass != javaPsi && beanClass.qualifiedName != javaPsi.qualifiedName
}

/** The bean seen as each class and interface its class extends or implements (Object aside). */
fun SpringBeanPointer<*>.getBaseClassesAndInterfaces(): List<SpringBeanPointer<*>> {
  val beanClass = beanClass ?: return emptyList()
  // Each base type becomes a stub around the original bean, named after the base type but keeping
  // the original bean.
  return SpringCommonUtils.getAllSupersExceptBaseClasses(beanClass).map { BeanService.getInstance().createSpringBeanPointer(SuperClassSpringComponentStub(it, springBean)) }
}

/** A bean seen as a base type is worth offering when that type is no JDK type. */
fun SpringBeanPointer<*>.checkSuperClassStub(): Boolean = beanClass?.qualifiedName?.startsWith("java.") == false

/** The type of a list of [type]. */
fun PsiElement.createCollectionType(type: PsiType): PsiType =
  JavaPsiFacade.getElementFactory(project).createTypeFromText("java.util.List<${type.canonicalText}>", this)

/** How a bean is shown in the tree: its name, and its class when that name differs. */
fun SpringBeanPointerWrapper.beanWrapperTreeName(): String = bean.beanClass?.name?.takeIf { !it.equals(name, true) }?.let { "$name ($it)" } ?: name

/** The type [other] is injected as when this bean's type is asked for. */
fun SpringBeanPointer<*>.effectiveBeanType(other: SpringBeanPointer<*>): PsiType? = effectiveBeanTypes.firstOrNull() ?: other.effectiveBeanTypes.firstOrNull()
