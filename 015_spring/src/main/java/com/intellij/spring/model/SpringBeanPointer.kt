package com.intellij.spring.model

import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiType

/** A handle of a bean of the Spring model: its name, class, declaration and the types it can be injected as. */
interface SpringBeanPointer<T : CommonSpringBean> {
  val name: String?
  val beanClass: PsiClass?
  val springBean: T
  val containingFile: PsiFile
  val effectiveBeanTypes: Collection<PsiType>
}

/** Creates the pointers of beans; pointers of equal beans are equal. */
class BeanService {
  /**
   * Each call makes a new pointer; pointers compare by their bean, so equal beans give equal
   * pointers.
   */
  fun <T : CommonSpringBean> createSpringBeanPointer(bean: T): SpringBeanPointer<T> = SpringBeanPointerImpl(bean)

  /**
   * Keeps the beans' order; equal beans collapse into one pointer.
   */
  fun mapSpringBeans(beans: Collection<CommonSpringBean>): Set<SpringBeanPointer<*>> = beans.mapTo(LinkedHashSet()) { createSpringBeanPointer(it) }

  companion object {
    private val INSTANCE = BeanService()

    @JvmStatic
    fun getInstance(): BeanService = INSTANCE
  }
}

private data class SpringBeanPointerImpl<T : CommonSpringBean>(override val springBean: T) : SpringBeanPointer<T> {
  override val name: String? get() = springBean.beanName
  override val beanClass: PsiClass? get() = springBean.beanClass
  override val containingFile: PsiFile get() = springBean.identifyingPsiElement.containingFile
  /**
   * At most one type: the bean class's own type, or none when the bean has no class.
   */
  override val effectiveBeanTypes: Collection<PsiType>
    get() = listOfNotNull(beanClass?.let { JavaPsiFacade.getElementFactory(it.project).createType(it) })

  override fun toString(): String = "bean $name"
}
