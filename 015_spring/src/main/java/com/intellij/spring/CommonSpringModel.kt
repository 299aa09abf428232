package com.intellij.spring

import com.intellij.spring.model.SpringBeanPointer
import com.intellij.util.Processor

/** A set of Spring beans that can be walked. */
interface CommonSpringModel {
  /** Hands each bean to [processor] until it returns false; false when it stopped. Libraries hold no beans here. */
  fun processAllBeans(processor: Processor<in SpringBeanPointer<*>>, withLibraries: Boolean): Boolean
}
