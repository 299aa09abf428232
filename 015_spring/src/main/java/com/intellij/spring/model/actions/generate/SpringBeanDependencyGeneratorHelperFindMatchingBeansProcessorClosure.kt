package com.intellij.spring.model.actions.generate

import com.intellij.codeInsight.completion.impl.CamelHumpMatcher
import com.intellij.openapi.util.Ref
import com.intellij.spring.model.SpringBeanPointer
import com.intellij.util.Processor

/** Finds the bean named [prefix] (and stops), else keeps each bean whose name [matcher] matches, with its degree. */
class SpringBeanDependencyGeneratorHelperFindMatchingBeansProcessorClosure(
  private val prefix: String,
  private val exactMatch: Ref<SpringBeanPointer<*>>,
  private val matcher: CamelHumpMatcher,
  private val candidates: HashMap<SpringBeanPointer<*>, Int>,
) : Processor<SpringBeanPointer<*>> {
  override fun process(bean: SpringBeanPointer<*>): Boolean {
    // Beans without a name are skipped.
    val name = bean.name ?: return true
    if (name == prefix) {
      exactMatch.set(bean)
      // An exact name ends the processing; candidates then hold only the beans seen before it.
      return false
    }
    val degree = matcher.matchingDegree(name)
    // A negative degree means no match.
    if (degree >= 0) candidates[bean] = degree
    return true
  }
}
