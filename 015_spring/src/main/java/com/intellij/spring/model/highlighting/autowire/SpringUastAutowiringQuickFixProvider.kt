/*
 * Adds quick fixes for an unresolved simple name inside a Spring component class; each fix injects
 * a bean of that class's Spring model. registerFixes scans the beans once. A bean whose name
 * equals the identifier stops the scan and becomes the only fix. Otherwise the beans that the
 * camel-hump matcher accepts are ranked by matching degree, and at most three are offered. Each
 * fix holds the reference through a smart pointer. When invoked, it builds the injection context
 * again and injects its bean with the project's default injection type.
 */
package com.intellij.spring.model.highlighting.autowire

import com.intellij.codeInsight.completion.impl.CamelHumpMatcher
import com.intellij.codeInsight.daemon.QuickFixActionRegistrar
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.quickfix.UnresolvedReferenceQuickFixProvider
import com.intellij.microservices.jvm.inject.InjectionCommandContext
import com.intellij.microservices.jvm.inject.InjectionGeneratorContext
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiReference
import com.intellij.psi.createSmartPointer
import com.intellij.spring.SpringBundle
import com.intellij.spring.model.SpringBeanPointer
import com.intellij.spring.model.actions.generate.SpringBeanDependencyGeneratorHelperFindMatchingBeansProcessorClosure
import com.intellij.spring.model.actions.generate.autowire.SpringBeanPointerWrapper
import com.intellij.spring.model.highlighting.create.SpringUastCreateBeanService
import com.intellij.spring.model.utils.SpringAutowireUtil
import com.intellij.spring.model.utils.SpringCommonUtils
import com.intellij.spring.settings.SpringInjectionSettings
import org.jetbrains.uast.UClass
import org.jetbrains.uast.USimpleNameReferenceExpression
import org.jetbrains.uast.getParentOfType
import org.jetbrains.uast.toUElement

/** Offers to inject a bean whose name an unresolved name in a component matches: the bean of that name, else the best matches. */
internal class SpringUastAutowiringQuickFixProvider : UnresolvedReferenceQuickFixProvider<PsiReference>() {
  override fun getReferenceClass(): Class<PsiReference> = PsiReference::class.java

  /**
   * Registers nothing unless the reference is a simple name inside a UAST class that is an
   * annotated component with a processing Spring model.
   */
  override fun registerFixes(ref: PsiReference, registrar: QuickFixActionRegistrar) {
    val expression = ref.element.toUElement() as? USimpleNameReferenceExpression ?: return
    val uClass = expression.getParentOfType<UClass>() ?: return
    if (!SpringCommonUtils.isAnnotatedComponent(uClass.javaPsi)) return
    val model = SpringAutowireUtil.getProcessingSpringModel(uClass.javaPsi) ?: return
    val exact = Ref.create<SpringBeanPointer<*>>()
    val candidates = HashMap<SpringBeanPointer<*>, Int>()
    // The processor returns false on an exact name match, which ends the scan with exact set;
    // candidates then hold only the beans seen before it.
    model.processAllBeans(SpringBeanDependencyGeneratorHelperFindMatchingBeansProcessorClosure(expression.identifier, exact, CamelHumpMatcher(expression.identifier, true), candidates), true)
    // An exact match wins outright. For "userRepo" with beans userRepo and userRepository, only
    // userRepo is offered. Otherwise candidates go from highest degree down; equal degrees keep
    // HashMap order.
    val beans = exact.get()?.let { listOf(it) } ?: candidates.entries.sortedByDescending { it.value }.map { it.key }
    // At most three fixes, even when more beans match.
    beans.take(3).forEach { registrar.register(AddDependencyIntention(it, expression)) }
  }

  private class AddDependencyIntention(private val bean: SpringBeanPointer<*>, expression: USimpleNameReferenceExpression) : IntentionAction {
    private val identifier = expression.identifier
    /**
     * The expression must have a source PSI element; the pointer lets invoke find it again after
     * edits.
     */
    private val pointer = expression.sourcePsi!!.createSmartPointer()

    override fun getText(): String = SpringBundle.message("spring.add.bean.dependency.fix.text", bean.name)

    /**
     * The family name equals the text, so fixes for different beans are separate families.
     */
    override fun getFamilyName(): String = text

    /**
     * The platform does not wrap invoke in a write action; the injection runs through the
     * service's coroutine scope.
     */
    override fun startInWriteAction(): Boolean = false

    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean = pointer.element != null

    override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
      val element = pointer.element ?: return
      // Both are needed, since InjectionGeneratorContext takes the editor and the file.
      if (editor == null || file == null) return
      val uClass = element.toUElement()?.getParentOfType<UClass>() ?: return
      val context = InjectionGeneratorContext(uClass, project, file, editor,
                                              InjectionCommandContext(project.service<SpringUastCreateBeanService>().cs, Any(), text))
      // Computed once here and possibly null; the closure below returns this same value.
      val model = SpringAutowireUtil.getProcessingSpringModel(uClass.javaPsi)
      // The injection kind comes from the project's Spring injection settings; the identifier is
      // passed along with the context and pointer.
      SpringUastAutowiringQuickFixProviderAddDependencyIntentionInvokeHelperClosure(context, pointer, identifier) { model }
        .injectBean(SpringBeanPointerWrapper(bean), SpringInjectionSettings.getInstance(project).defaultBeanInjectionType)
    }
  }
}
