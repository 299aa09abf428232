/*
 * Supplies Spring-specific behaviour to a generic bean-injection generator: it finds candidate
 * beans in a Spring model by name prefix, describes them for display, and decides how a chosen
 * bean is injected into the class being edited. The injection type comes from the caret position
 * and the class's existing style, checked in a fixed order that ends at the project settings.
 * Prototype-scoped beans take a separate path that uses a stored setting or asks the user in a
 * popup, which also offers object-factory and lookup-method injection. The model is read through
 * modelProvider on each use, and a null model yields no matches and no descriptors.
 */
package com.intellij.spring.model.actions.generate

import com.intellij.codeInsight.completion.impl.CamelHumpMatcher
import com.intellij.jam.model.common.CommonModelElement
import com.intellij.microservices.jvm.inject.InjectionConstructorHandler
import com.intellij.microservices.jvm.inject.InjectionDescriptor
import com.intellij.microservices.jvm.inject.InjectionGenerator
import com.intellij.microservices.jvm.inject.InjectionGeneratorContext
import com.intellij.microservices.jvm.inject.InjectionGeneratorHelper
import com.intellij.microservices.jvm.inject.InjectionType
import com.intellij.microservices.jvm.inject.InjectionType.CONFIGURATION_METHOD
import com.intellij.microservices.jvm.inject.InjectionType.CONSTRUCTOR
import com.intellij.microservices.jvm.inject.InjectionType.FIELD
import com.intellij.microservices.jvm.inject.InjectionType.LOOKUP_METHOD
import com.intellij.microservices.jvm.inject.InjectionType.OBJECT_FACTORY_METHOD
import com.intellij.microservices.jvm.inject.InjectionType.SETTER
import com.intellij.microservices.jvm.inject.getElementAtCaret
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiType
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.spring.CommonSpringModel
import com.intellij.spring.SpringBundle
import com.intellij.spring.SpringPresentationProvider
import com.intellij.spring.java.SpringJavaClassInfo
import com.intellij.spring.model.SpringBeanPointer
import com.intellij.spring.model.actions.generate.autowire.SpringBeanPointerWrapper
import com.intellij.spring.model.actions.generate.generators.LookupMethodInjectionGenerator
import com.intellij.spring.model.actions.generate.generators.ObjectFactoryInjectionGenerator
import com.intellij.spring.model.jam.testContexts.SpringTestContextUtil
import com.intellij.spring.model.scope.SpringBeanScope
import com.intellij.spring.model.utils.SpringAutowireUtils
import com.intellij.spring.settings.SpringInjectionSettings
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getUastParentOfType
import javax.swing.Icon
import javax.swing.ListSelectionModel

/**
 * modelProvider is called again on each lookup instead of being stored, so every call works on
 * whatever model it returns at that moment.
 */
abstract class SpringBeanDependencyGeneratorHelper(
  elementPointer: SmartPsiElementPointer<PsiElement>,
  name: String,
  context: InjectionGeneratorContext,
  protected val modelProvider: () -> CommonSpringModel?
) : InjectionGeneratorHelper<SpringBeanPointerWrapper>(elementPointer, name, context) {

  override fun getBeanName(bean: SpringBeanPointerWrapper): String = bean.name

  override fun getBeanIcon(bean: SpringBeanPointerWrapper): Icon? = bean.icon

  override fun getBeanLocation(bean: SpringBeanPointerWrapper): String? = bean.location

  /**
   * A bean defined by a method, such as a factory method, is identified by that method; any other
   * bean falls back to its bean class.
   */
  override fun getBeanIdentifyingPsiElement(bean: SpringBeanPointerWrapper): PsiElement? =
    ((bean.bean.springBean as CommonModelElement).identifyingPsiElement as? PsiMethod) ?: bean.bean.beanClass

  override fun getBeanType(bean: SpringBeanPointerWrapper): PsiType? = bean.injectedBeanType

  protected open fun hasFieldInjection(uClass: UClass): Boolean = SpringAutowireUtils.getInstance().hasFieldInjection(uClass)

  protected open fun hasSetterInjection(uClass: UClass): Boolean = SpringAutowireUtils.getInstance().hasSetterInjection(uClass)

  override fun injectionGenerator(type: InjectionType): InjectionGenerator? = when (type) {
    LOOKUP_METHOD -> LookupMethodInjectionGenerator
    // The object-factory generator needs a base style for the holder it generates, so it gets the
    // class's default type, or CONSTRUCTOR when that is null.
    OBJECT_FACTORY_METHOD -> ObjectFactoryInjectionGenerator(defaultClassInjectionType() ?: CONSTRUCTOR, getConstructorHandler())
    else -> super.injectionGenerator(type)
  }

  /**
   * The processor closure receives the prefix, the matcher and both result holders; an exact match
   * it records wins outright, and otherwise the scored candidates are ranked.
   */
  protected open fun findMatchingBeans(prefix: String): List<SpringBeanPointerWrapper> {
    val matcher = CamelHumpMatcher(prefix, true)
    val exactMatch = Ref.create<SpringBeanPointer<*>>()
    val candidates = HashMap<SpringBeanPointer<*>, Int>()
    val processor = SpringBeanDependencyGeneratorHelperFindMatchingBeansProcessorClosure(prefix, exactMatch, matcher, candidates)
    // A null model ends the search with an empty list before any bean is visited.
    modelProvider()?.processAllBeans(processor, true) ?: return emptyList()

    // Only the single exactly matching bean is returned, so close camel-hump matches are dropped
    // in that case.
    exactMatch.get()?.let {
      val name = it.name ?: ""
      return listOf(SpringBeanPointerWrapper(it, name, SpringPresentationProvider.getSpringIcon(it)))
    }

    // Higher scores come first; equal scores fall back to a case-sensitive name comparison, so
    // scores 5 and 3 give 5 first, and two beans scored 2 named alpha and beta come out alpha,
    // beta.
    return candidates.entries
      .sortedWith { o1, o2 ->
        val degree = o2.value - o1.value
        if (degree == 0) {
          StringUtil.compare(o1.key.name, o2.key.name, false)
        }
        else degree
      }
      .map { (point, _) ->
        val name = point.name ?: ""
        SpringBeanPointerWrapper(point, name, SpringPresentationProvider.getSpringIcon(point))
      }
  }

  /**
   * Returns null when there is no model or no class at the caret; otherwise forwards the wrapper's
   * name and injected type to the overload.
   */
  override fun getBeanDescriptor(bean: SpringBeanPointerWrapper, type: InjectionType): InjectionDescriptor? {
    val model = modelProvider() ?: return null
    val uClass = context.uClass ?: return null
    return getBeanDescriptor(bean.bean, model, context.project, uClass, type, bean.name, bean.injectedBeanType)
  }

  protected open fun getConstructorHandler(): InjectionConstructorHandler = SPRING_CONSTRUCTOR_HANDLER

  override fun askInjectionType(bean: SpringBeanPointerWrapper) =
      askBeanInjection(bean, DEFAULT_AUTOWIRING_TYPES, SpringBundle.message("popup.title.select.injection.type"))

  override fun injectBean(bean: SpringBeanPointerWrapper, injectionType: InjectionType?) {
    val settings = SpringInjectionSettings.getInstance(context.project)
    // For prototype beans the passed injectionType is ignored: a stored prototype setting is used
    // directly, and without one the user picks from a popup.
    if (bean.bean.springBean.springScope == SpringBeanScope.PROTOTYPE_SCOPE) {
      val defaultPrototypeInjectionType = settings.prototypeBeanInjectionType
      if (defaultPrototypeInjectionType == null) {
        askBeanInjection(bean, prototypeInjectionTypes(), SpringBundle.message("popup.title.select.prototypeInjection.type"))
      }
      else {
        super.injectBean(bean, defaultPrototypeInjectionType)
      }
    }
    else super.injectBean(bean, injectionType)
  }

  /**
   * The first matching branch wins. A Kotlin test-context class gets CONSTRUCTOR because that
   * check comes before the FIELD check, which would also match it.
   */
  protected open fun getInjectionType(): InjectionType? {
    val uClass: UClass = context.uClass ?: return null
    return when {
      isConfigurationMethod(getElementAtCaret(context.editor)) -> CONFIGURATION_METHOD
      isKotlinTestClass(uClass) -> CONSTRUCTOR
      hasFieldInjection(uClass) || isTestContextConfigurationClass(uClass) -> FIELD
      hasSetterInjection(uClass) -> SETTER
      hasConstructorInjection(uClass) -> CONSTRUCTOR
      else -> SpringInjectionSettings.getInstance(context.project).defaultBeanInjectionType
    }
  }

  /**
   * True when the class info resolves any bean whose class is not this class itself.
   */
  private fun hasConstructorInjection(uClass: UClass): Boolean {
    val model = SpringJavaClassInfo.getSpringJavaClassInfo(uClass.javaPsi)
    return model.resolve().beans.any { it.beanClass != uClass.javaPsi }
  }

  /**
   * With a class default of FIELD the list is FIELD, OBJECT_FACTORY_METHOD, LOOKUP_METHOD; with no
   * default, DEFAULT_AUTOWIRING_TYPES is used in front of the same two entries.
   */
  private fun prototypeInjectionTypes() =
    (defaultClassInjectionType()?.let { listOf(it) } ?: DEFAULT_AUTOWIRING_TYPES) +
    listOf(InjectionType.OBJECT_FACTORY_METHOD, LOOKUP_METHOD)

  /**
   * Same order as getInjectionType, minus the configuration-method and constructor-injection
   * checks, so that it can serve as a fallback base style.
   */
  private fun defaultClassInjectionType(): InjectionType? {
    val uClass: UClass = context.uClass ?: return null
    return when {
      isKotlinTestClass(uClass) -> CONSTRUCTOR
      hasFieldInjection(uClass) || isTestContextConfigurationClass(uClass) -> FIELD
      hasSetterInjection(uClass) -> SETTER
      else -> SpringInjectionSettings.getInstance(context.project).defaultBeanInjectionType
    }
  }

  /**
   * Language is matched by the exact id string "kotlin".
   */
  private fun isKotlinTestClass(uClass: UClass): Boolean =
    isTestContextConfigurationClass(uClass) && context.containingFile.language.id == "kotlin"

  /**
   * The popup allows one choice; choosing an item passes the bean and that type to invoke.
   */
  private fun askBeanInjection(bean: SpringBeanPointerWrapper,
                               injectionTypes: List<InjectionType>,
                               @NlsContexts.PopupTitle dialogCaption: String) {
    JBPopupFactory.getInstance()
      .createPopupChooserBuilder(injectionTypes)
      .setRenderer(InjectTypeRenderer())
      .setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
      .setTitle(dialogCaption)
      .setItemChosenCallback {
        invoke(bean, it)
      }.createPopup()
      .showInBestPositionFor(context.editor)
  }

  private fun isConfigurationMethod(elementAtCaret: PsiElement?): Boolean {
    if (elementAtCaret == null) return false
    return SpringInjectionSettings.getInstance(elementAtCaret.project).isInjectToBeanMethodSignature
           && elementAtCaret.getUastParentOfType<UMethod>()?.javaPsi?.hasAnnotation(
      "org.springframework.context.annotation.Bean") == true
  }

  private fun isTestContextConfigurationClass(uClass: UClass): Boolean =
    SpringTestContextUtil.getInstance().isTestContextConfigurationClass(uClass.javaPsi)
}
