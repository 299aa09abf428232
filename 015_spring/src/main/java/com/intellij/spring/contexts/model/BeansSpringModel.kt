package com.intellij.spring.contexts.model

import com.intellij.openapi.module.Module
import com.intellij.openapi.util.NotNullLazyValue
import com.intellij.spring.CommonSpringModel
import com.intellij.spring.model.SpringBeanPointer
import com.intellij.util.Processor

/** A model of the beans [beans] computes on first use, for [module]. */
class BeansSpringModel(val module: Module?, private val beans: NotNullLazyValue<out Collection<SpringBeanPointer<*>>>) : CommonSpringModel {
  /**
   * Stops at the first bean the processor rejects and returns false; with no beans it returns
   * true.
   */
  override fun processAllBeans(processor: Processor<in SpringBeanPointer<*>>, withLibraries: Boolean): Boolean =
    beans.value.all { processor.process(it) }
}
