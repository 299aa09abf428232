package com.intellij.spring.java

import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.util.InheritanceUtil
import com.intellij.spring.model.SpringBeanPointer
import com.intellij.spring.model.utils.SpringAutowireUtil
import com.intellij.util.Processor

/** What Spring makes of a class: the beans its constructors have injected. */
class SpringJavaClassInfo private constructor(private val psiClass: PsiClass) {
  class ResolveResult(val beans: List<SpringBeanPointer<*>>)

  /** The beans of the class's model whose class fits a parameter of one of its constructors. */
  fun resolve(): ResolveResult {
    /**
     * Parameters of all constructors; only class types give a name, so primitives and arrays are
     * left out.
     */
    val types = psiClass.constructors.flatMap { it.parameterList.parameters.toList() }
      .mapNotNull { (it.type as? PsiClassType)?.qualifiedName }
    val beans = mutableListOf<SpringBeanPointer<*>>()
    /**
     * A class with no model gives an empty result; a bean counts once even if it fits several
     * parameters.
     */
    SpringAutowireUtil.getProcessingSpringModel(psiClass)?.processAllBeans(Processor { bean ->
      if (types.any { InheritanceUtil.isInheritor(bean.beanClass, it) }) beans += bean
      true
    }, true)
    return ResolveResult(beans)
  }

  companion object {
    @JvmStatic
    fun getSpringJavaClassInfo(psiClass: PsiClass): SpringJavaClassInfo = SpringJavaClassInfo(psiClass)
  }
}
