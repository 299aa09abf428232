/*
 * Answers only for Spring's own injection completion provider. Other providers get null, and
 * Spring's gets every bean of the target class's Spring model, libraries included.
 */
package com.intellij.spring.completion

import com.intellij.microservices.jvm.completion.beans.AutowiringCandidatesProvider
import com.intellij.microservices.jvm.completion.beans.BeanInjectionCompletionProvider
import com.intellij.psi.PsiClass
import com.intellij.spring.model.SpringBeanPointer
import com.intellij.spring.model.utils.SpringAutowireUtil

/** The beans of the Spring model of the class completed in, for Spring's bean completion. */
internal class SpringAutowiringCandidatesProvider : AutowiringCandidatesProvider {
  override fun getCandidates(completionProvider: BeanInjectionCompletionProvider<*>, targetClass: PsiClass): Collection<Any>? {
    if (completionProvider !is SpringBeanInjectionCompletionProvider) return null
    val beans = mutableListOf<SpringBeanPointer<*>>()
    // The processor always returns true, so every bean is collected. When the class has no Spring
    // model the call is skipped and an empty list, not null, is returned.
    SpringAutowireUtil.getProcessingSpringModel(targetClass)?.processAllBeans({ beans += it; true }, true)
    return beans
  }
}
