/*
 * Offers code completion items that inject Spring beans into a component class. The base provider
 * gates the feature through isAvailable and canInjectIntoClass, then calls addCompletionsForBeans.
 * That method takes candidate collections from traverseAutowiringCandidates, keeps those whose
 * name, class name or qualifier matches the typed prefix, and turns each autowirable bean into one
 * lookup item for its name plus one for each qualifier value. Each item carries an insert handler
 * holding smart pointers to the target class and the bean, and is passed through withLowPriority.
 */
package com.intellij.spring.completion

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.PrefixMatcher
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.icons.AllIcons
import com.intellij.microservices.jvm.completion.beans.BeanInjectionCompletionProvider
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtil
import com.intellij.openapi.progress.ProgressManager
import com.intellij.psi.PsiClass
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer
import com.intellij.spring.SpringPresentationProvider
import com.intellij.spring.model.SpringBeanPointer
import com.intellij.spring.model.actions.generate.autowire.checkAutowireCandidate
import com.intellij.spring.model.actions.generate.autowire.getBaseClassesAndInterfaces
import com.intellij.spring.model.utils.SpringCommonUtils
import com.intellij.spring.settings.SpringGeneralSettings
import org.jetbrains.uast.UClass
import org.jetbrains.uast.toUElementOfType
import javax.swing.Icon

internal class SpringBeanInjectionCompletionProvider : BeanInjectionCompletionProvider<SpringBeanPointer<*>>() {

  override fun isAvailable(module: Module): Boolean {
    // Both the smart-completion setting and Spring configuration of the module must hold, and the
    // setting is checked first.
    return SpringGeneralSettings.getInstance(module.project).isSmartCompletionAvailability &&
           SpringCommonUtils.isSpringConfigured(module)
  }

  /**
   * The type text starts with a space: a bean class named UserService gives " UserService", and a
   * bean without a class gives just " ".
   */
  override fun getBeanTypeName(beanToInject: SpringBeanPointer<*>): String = " " + (beanToInject.beanClass?.name ?: "")

  override fun getLookupElementIcon(beanToInject: SpringBeanPointer<*>): Icon? = SpringPresentationProvider.getSpringIcon(beanToInject)

  override fun canInjectIntoClass(psiClass: PsiClass): Boolean = SpringCommonUtils.isAnnotatedComponent(psiClass)

  override fun addCompletionsForBeans(injectionTargetClass: PsiClass, result: CompletionResultSet) {
    // One smart pointer is created here and shared by every lookup item and insert handler built
    // below, so they can find the class again after the PSI changes.
    val injectionTargetClassPointer = injectionTargetClass.createSmartPointer()

    traverseAutowiringCandidates(injectionTargetClass) { candidates ->
      val matched = candidates.filter { beanPointer -> isBeanNameMatches(result.prefixMatcher, beanPointer) }
      createLookupItems(
        candidates = matched,
        injectionTargetClass = injectionTargetClass,
        injectionTargetClassPointer = injectionTargetClassPointer,
        result = result
      )
    }
  }

  private fun isBeanNameMatches(matcher: PrefixMatcher, beanPointer: SpringBeanPointer<*>): Boolean {
    // Beans without a name are never offered, even if a qualifier would match.
    val beanName = beanPointer.name ?: return false
    val qualifiedName = beanPointer.beanClass?.name
    // Matches the bean name or the decapitalized class name, e.g. prefix "user" matches class
    // UserService as "userService".
    if (matcher.prefixMatches(beanName) || qualifiedName != null && matcher.prefixMatches(qualifiedName.decapitalize())) {
      return true
    }
    // Qualifier values are tried last, and qualifiers with a null value are ignored.
    val qualifierValues = beanPointer.springBean.springQualifiers.mapNotNull { it.qualifierValue }
    return qualifierValues.any(matcher::prefixMatches)
  }

  private fun createLookupItems(
    candidates: Collection<SpringBeanPointer<*>>,
    injectionTargetClass: PsiClass,
    injectionTargetClassPointer: SmartPsiElementPointer<PsiClass>,
    result: CompletionResultSet,
  ) {
    // Completion cancellation is checked once per candidate collection, before any items are
    // built.
    ProgressManager.checkCanceled()

    val lookupElements = mutableListOf<LookupElement>()
    for (springBeanPointer in candidates) {
      // The conversion is repeated for each candidate. If the target class cannot become a UClass,
      // every candidate is skipped.
      val uClass = injectionTargetClass.toUElementOfType<UClass>() ?: continue
      if (uClass.checkAutowireCandidate(springBeanPointer)) {

        var targetSpringBeanPointer: SpringBeanPointer<*>? = springBeanPointer
        val resolveScope = injectionTargetClass.resolveScope

        // Bean itself is not visible from the target: fall back to a visible base class or interface
        if (!resolveScope.contains(springBeanPointer.containingFile.virtualFile)) {
          // If no base class or interface is visible either, this becomes null and the bean gets
          // no items.
          targetSpringBeanPointer = springBeanPointer.getBaseClassesAndInterfaces()
            .firstOrNull { resolveScope.contains(it.containingFile.virtualFile) }
        }

        if (targetSpringBeanPointer != null) {
          createLookupElement(injectionTargetClassPointer, targetSpringBeanPointer)?.let(lookupElements::add)
          // Qualifiers are read from the original bean, even when the item points at a visible
          // supertype instead.
          for (qualifier in springBeanPointer.springBean.springQualifiers) {
            createLookupElement(injectionTargetClassPointer, targetSpringBeanPointer, qualifier.qualifierValue)?.let(lookupElements::add)
          }
        }
      }
    }
    // Items are collected first and handed to the result in one call.
    result.addAllElements(lookupElements)
  }

  private fun createLookupElement(injectionTargetClassPointer: SmartPsiElementPointer<PsiClass>,
                                  beanToInject: SpringBeanPointer<*>,
                                  beanName: String? = beanToInject.name): LookupElement? {
    // A qualifier whose value is null arrives here as null, so it yields no item.
    if (beanName == null) return null

    val beanClassToInject = beanToInject.beanClass ?: return null
    val beanClassPointer = beanClassToInject.createSmartPointer()

    val injectedName = getInjectedName(beanName, beanClassPointer)

    val insertHandler = SpringBeanInjectionInsertHandler(injectionTargetClassPointer, beanToInject, injectedName)

    // If the target class can no longer be dereferenced, no item is built.
    val beanClassToInjectInto = injectionTargetClassPointer.dereference() ?: return null
    val module = ModuleUtil.findModuleForPsiElement(beanClassToInject)

    val (accessIcon, tailText) = getAccessIconAndLocation(beanClassToInjectInto, beanClassToInject, module)

    val builder = LookupElementBuilder
      .create("BeanInjectionObject", injectedName)
      .withPresentableText(injectedName)
      .withItemTextItalic(true)
      .withInsertHandler(insertHandler)
      .withTailText(tailText)
      .withTypeText(getBeanTypeName(beanToInject), accessIcon, true)
      .withIcon(getLookupElementIcon(beanToInject))
      .withPsiElement(beanClassToInject)
    return withLowPriority(builder)
  }

  private fun getAccessIconAndLocation(sourceClass: PsiClass, targetClass: PsiClass, module: Module?): Pair<Icon?, String> {
    val accessInfo = getAccessInfo(sourceClass, targetClass, module)

    // The warning icon appears only when access information exists and reports the bean class as
    // inaccessible.
    val accessIcon = if (accessInfo != null && !accessInfo.accessible) AllIcons.General.Warning else null

    // A known location becomes tail text after a space; otherwise the tail text is empty.
    val tailText = if (accessInfo != null && accessInfo.targetLocation != null) " " + accessInfo.targetLocation else ""

    return accessIcon to tailText
  }

}
