/*
 * Runs when a bean lookup item is accepted. It re-resolves the target class and takes its UAST
 * form, then builds a generator context from the insertion's file and editor. A command context is
 * made from SpringUastCreateBeanService's coroutine scope and a localized command name, and the
 * autowire helper is run with the bean wrapped under the injected name.
 */
package com.intellij.spring.completion

import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.microservices.jvm.inject.InjectionCommandContext
import com.intellij.microservices.jvm.inject.InjectionGeneratorContext
import com.intellij.openapi.components.service
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer
import com.intellij.spring.SpringBundle
import com.intellij.spring.model.SpringBeanPointer
import com.intellij.spring.model.actions.generate.autowire.SpringBeanPointerWrapper
import com.intellij.spring.model.highlighting.create.SpringUastCreateBeanService
import com.intellij.spring.model.highlighting.create.SpringUastCreateBeanServiceAutowireBeanHelperClosure1x1
import com.intellij.spring.model.utils.SpringAutowireUtil
import org.jetbrains.uast.UClass
import org.jetbrains.uast.toUElementOfType

/** When a bean is chosen, injects it into the class completed in, under [injectedName]. */
internal class SpringBeanInjectionInsertHandler(
  private val targetClassPointer: SmartPsiElementPointer<PsiClass>,
  private val beanPointer: SpringBeanPointer<*>,
  private val injectedName: String,
) : InsertHandler<LookupElement> {
  override fun handleInsert(context: InsertionContext, item: LookupElement) {
    // The class may have been deleted or invalidated since completion started; the insertion then
    // does nothing.
    val targetClass = targetClassPointer.element ?: return
    // Classes without a UAST form cannot receive the generated injection, so nothing is done for
    // them either.
    val uClass = targetClass.toUElementOfType<UClass>() ?: return
    val project = context.project
    val generatorContext = InjectionGeneratorContext(uClass, project, context.file, context.editor,
                                                     InjectionCommandContext(project.service<SpringUastCreateBeanService>().cs, Any(),
                                                                             SpringBundle.message("spring.add.bean.dependency.fix.text", injectedName)))
    // The helper takes a pointer typed as PsiElement, so a fresh smart pointer is made from the
    // class.
    val pointer: SmartPsiElementPointer<PsiElement> = (targetClass as PsiElement).createSmartPointer()
    // The trailing lambda gives the helper the class's Spring model, which may be null.
    SpringUastCreateBeanServiceAutowireBeanHelperClosure1x1(pointer, injectedName, generatorContext, SpringBeanPointerWrapper(beanPointer, injectedName)) {
      SpringAutowireUtil.getProcessingSpringModel(targetClass)
    }.invoke()
  }
}
