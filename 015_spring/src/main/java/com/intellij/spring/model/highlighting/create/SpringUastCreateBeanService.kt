/*
 * Autowires a newly created class into a target class as a Spring bean dependency, as a
 * project-level service. Inside one read action, autowireBean turns the request context into a
 * smart pointer, an injection generator context, a bean pointer wrapping the created class and a
 * lazily computed Spring model. It packs these into a helper closure. It then calls that closure
 * after the read action returns.
 */
package com.intellij.spring.model.highlighting.create

import com.intellij.microservices.jvm.inject.InjectionCommandContext
import com.intellij.microservices.jvm.inject.InjectionGeneratorContext
import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.Service
import com.intellij.psi.createSmartPointer
import com.intellij.spring.CommonSpringModel
import com.intellij.spring.SpringBundle
import com.intellij.spring.create.SpringComponentContainerProvider
import com.intellij.spring.model.BeanService
import com.intellij.spring.model.actions.generate.autowire.SpringBeanPointerWrapper
import com.intellij.spring.model.utils.SpringModelUtils
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.uast.UClass

@Service(Service.Level.PROJECT)
internal class SpringUastCreateBeanService(val cs: CoroutineScope) {

  /**
   * Does nothing when no class was created or the request has no context element, since the read
   * action then yields null.
   */
  suspend fun autowireBean(context: SpringComponentContainerProvider.Context, targetUClass: UClass, createdUClass: UClass?) {
    val autowireHelper = readAction {
      val contextElement = context.context
      val beanName = context.beanName
      val createdPsiClass = createdUClass?.javaPsi ?: return@readAction null
      val elementPointer = contextElement?.createSmartPointer() ?: return@readAction null
      // The command carries the service's coroutine scope and a title taken from the localized fix
      // text with the bean name filled in.
      val generationContext = InjectionCommandContext(cs, Any(), SpringBundle.message("spring.add.bean.dependency.fix.text", beanName))
      val generatorContext = InjectionGeneratorContext(targetUClass,
                                                       context.project,
                                                       contextElement.containingFile,
                                                       context.editor,
                                                       generationContext)
      // The bean pointer is made from a stub over the created class and bean name, not looked up
      // in an existing model.
      val beanPointer = BeanService.getInstance().createSpringBeanPointer(ImmediateSpringComponentStub(createdPsiClass, beanName))
      val beanWrapper = SpringBeanPointerWrapper(beanPointer, beanName)
      // The model is computed on the first call of modelProvider and cached afterwards; if the
      // helper never asks for it, it is never computed.
      val lazyModel by lazy {
        SpringModelUtils.getInstance().getPsiClassSpringModel(targetUClass.javaPsi)
      }
      val modelProvider: () -> CommonSpringModel? = { lazyModel }
      SpringUastCreateBeanServiceAutowireBeanHelperClosure1x1(elementPointer, beanName, generatorContext, beanWrapper, modelProvider)
    }
    // The helper runs only after the read action has finished.
    autowireHelper?.invoke()
  }
}
