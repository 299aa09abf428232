/*
 * Builds the injection descriptor that an "add bean dependency" autowiring fix uses, starting from
 * a simple-name reference in UAST. getElementIdentifier reads the name from that reference.
 * getBeanDescriptor gets the Spring model and target class from the shared generator context, then
 * finds the method or class around the reference. It runs a visitor over that scope, which can
 * rewrite the injected name through an AtomicReference. The final name then goes into the shared
 * getBeanDescriptor builder.
 */
package com.intellij.spring.model.highlighting.autowire

import com.intellij.microservices.jvm.inject.InjectionDescriptor
import com.intellij.microservices.jvm.inject.InjectionGeneratorContext
import com.intellij.microservices.jvm.inject.InjectionType
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.spring.CommonSpringModel
import com.intellij.spring.model.actions.generate.SpringBeanDependencyGeneratorHelper
import com.intellij.spring.model.actions.generate.autowire.SpringBeanPointerWrapper
import com.intellij.spring.model.actions.generate.getBeanDescriptor
import org.jetbrains.uast.UElement
import org.jetbrains.uast.USimpleNameReferenceExpression
import org.jetbrains.uast.getContainingUClass
import org.jetbrains.uast.getContainingUMethod
import org.jetbrains.uast.toUElement
import java.util.concurrent.atomic.AtomicReference

class SpringUastAutowiringQuickFixProviderAddDependencyIntentionInvokeHelperClosure(private val context: InjectionGeneratorContext,
                                   elementPointer: SmartPsiElementPointer<PsiElement>,
                                   identifier: String,
                                   modelProvider: () -> CommonSpringModel?) : SpringBeanDependencyGeneratorHelper(elementPointer, identifier, context, modelProvider) {
   override fun getElementIdentifier(psiElement: PsiElement): String? {
     // Returns null when the element cannot be viewed as a simple-name reference, for example a
     // qualified or call expression.
     return psiElement.toUElement(USimpleNameReferenceExpression::class.java)?.identifier
   }

  override fun getBeanDescriptor(bean: SpringBeanPointerWrapper, type: InjectionType): InjectionDescriptor? {
    // With no Spring model or no target class in the context, no descriptor is built and null is
    // returned.
    val model = modelProvider() ?: return null
    val targetClass = context.uClass ?: return null
    val expression = elementPointer.element?.toUElement(USimpleNameReferenceExpression::class.java)
    // The name starts as the bean's own name; the visitor writes any replacement into this holder,
    // which is read after the visit.
    val injectedName = AtomicReference<String?>(bean.name)
    var qualifier: UElement?
    qualifier = expression?.let {
      // The nearest enclosing method is preferred, falling back to the enclosing class; if the
      // reference cannot be resolved, qualifier stays null, no visit happens and bean.name is used
      // unchanged.
      it.getContainingUMethod() ?: it.getContainingUClass()
    }
    // the visitor may replace the injected name before the descriptor is built
    qualifier = qualifier?.also {
      it.accept(SpringUastAutowiringQuickFixProviderAddDependencyIntentionInvokeHelperGetBeanDescriptorClosure1x1(expression, this, injectedName))
    }

    return getBeanDescriptor(bean.bean, model, context.project, targetClass, type, injectedName.get(), bean.injectedBeanType)
  }
}
