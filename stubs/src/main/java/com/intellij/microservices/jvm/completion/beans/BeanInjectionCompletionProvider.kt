// Stand-in for the microservices plugin's completion of beans to inject (extension point
// microservices.beanInjectionCompletionProvider): in a class a provider can inject into, it adds the beans that the
// candidates providers of its framework (microservices.autowiringCandidatesProvider) give.
package com.intellij.microservices.jvm.completion.beans

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.codeInsight.lookup.PrioritizedLookupElement
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiModifier
import com.intellij.psi.PsiNameHelper
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.util.PsiTreeUtil
import javax.swing.Icon

/** Gives the beans a completion provider may offer in a class. */
interface AutowiringCandidatesProvider {
  /** The candidates for [completionProvider] in [targetClass], or null when this provider does not serve it. */
  fun getCandidates(completionProvider: BeanInjectionCompletionProvider<*>, targetClass: PsiClass): Collection<Any>?

  companion object {
    val EP_NAME: ExtensionPointName<AutowiringCandidatesProvider> = ExtensionPointName("com.intellij.microservices.autowiringCandidatesProvider")
  }
}

abstract class BeanInjectionCompletionProvider<T : Any> {
  abstract fun isAvailable(module: Module): Boolean

  abstract fun getBeanTypeName(beanToInject: T): String

  abstract fun getLookupElementIcon(beanToInject: T): Icon?

  abstract fun canInjectIntoClass(psiClass: PsiClass): Boolean

  abstract fun addCompletionsForBeans(injectionTargetClass: PsiClass, result: CompletionResultSet)

  @Suppress("UNCHECKED_CAST")
  protected fun traverseAutowiringCandidates(targetClass: PsiClass, consumer: (Collection<T>) -> Unit) {
    AutowiringCandidatesProvider.EP_NAME.extensionList.forEach { provider -> provider.getCandidates(this, targetClass)?.let { consumer(it as Collection<T>) } }
  }

  /** The variable name a bean is injected under: its name where that is an identifier, else the decapitalized class name. */
  protected fun getInjectedName(beanName: String, beanClassPointer: SmartPsiElementPointer<PsiClass>): String =
    beanName.takeIf { PsiNameHelper.getInstance(null).isQualifiedName(it) && !it.contains('.') }
    ?: StringUtil.decapitalize(beanClassPointer.element?.name ?: beanName)

  /** Whether [targetClass] can be reached from [sourceClass] (public, or in the same package), and its module when another. */
  protected fun getAccessInfo(sourceClass: PsiClass, targetClass: PsiClass, module: Module?): ClassAccessInfo? {
    val samePackage = StringUtil.getPackageName(sourceClass.qualifiedName ?: "") == StringUtil.getPackageName(targetClass.qualifiedName ?: "")
    val sourceModule = ModuleUtilCore.findModuleForPsiElement(sourceClass)
    return ClassAccessInfo(samePackage || targetClass.hasModifierProperty(PsiModifier.PUBLIC), module?.takeIf { it != sourceModule }?.name)
  }

  protected fun withLowPriority(builder: LookupElementBuilder): LookupElement = PrioritizedLookupElement(builder, -1.0)

  companion object {
    val EP_NAME: ExtensionPointName<BeanInjectionCompletionProvider<*>> = ExtensionPointName("com.intellij.microservices.beanInjectionCompletionProvider")

    /** The host's completion at [position]: each provider available in its module adds the beans of the class it is in. */
    fun addCompletions(position: PsiElement, result: CompletionResultSet) {
      val module = ModuleUtilCore.findModuleForPsiElement(position) ?: return
      val psiClass = PsiTreeUtil.getParentOfType(position, PsiClass::class.java, false) ?: return
      EP_NAME.extensionList.filter { it.isAvailable(module) && it.canInjectIntoClass(psiClass) }.forEach { it.addCompletionsForBeans(psiClass, result) }
    }
  }
}
