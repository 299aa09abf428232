/*
 * Decides whether an unresolved simple name inside an instance method of a Spring component can
 * become a new bean, and starts creating that bean. isApplicable first runs the checks in
 * isApplicableExpression, then matches file templates by file extension and by each template's
 * matcher. processBeanCreation launches a coroutine on the project service's scope.
 * createAndAutowireBean then checks for an existing bean inside a read action, and either lets the
 * user choose a class container or calls the callback with null. getExpression maps a PSI element
 * to itself or its nearest simple-name-reference ancestor.
 */
package com.intellij.spring.model.highlighting.create

import com.intellij.lang.jvm.JvmModifier
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.util.Ref
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiElement
import com.intellij.spring.SpringBundle
import com.intellij.spring.create.SpringComponentContainerProvider
import com.intellij.spring.create.chooseClassContainer
import com.intellij.spring.model.SpringBeanPointer
import com.intellij.spring.model.utils.SpringAutowireUtil
import com.intellij.spring.model.utils.SpringCommonUtils
import com.intellij.spring.templates.MatcherContext
import com.intellij.spring.templates.SpringFileTemplateDescriptor
import com.intellij.spring.templates.SpringTemplateProvider
import com.intellij.uast.createUastSmartPointer
import com.intellij.util.Processor
import kotlinx.coroutines.launch
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.USimpleNameReferenceExpression
import org.jetbrains.uast.getParentOfType
import org.jetbrains.uast.sourcePsiElement
import org.jetbrains.uast.toUElement
import java.util.Locale

private const val POSTFIX = "postfix"
private const val QUICKFIX = "quickfix"

internal fun processBeanCreation(uExpression: USimpleNameReferenceExpression,
                                 context: PsiElement,
                                 template: SpringFileTemplateDescriptor,
                                 editor: Editor,
                                 beanName: String,
                                 beanClassName: String,
                                 source: String) {
  // When the name has no enclosing class, this returns silently and nothing is launched.
  val uClass = uExpression.getParentOfType(UClass::class.java) ?: return
  // A smart pointer lets the class be found again after the coroutine suspends and the PSI is
  // edited.
  val uClassPointer = uClass.createUastSmartPointer<UClass>()
  val service = context.project.service<SpringUastCreateBeanService>()
  val containerContext = SpringComponentContainerProvider.Context(context.project, service.cs, template, editor,
                                                                  beanName, beanClassName, context, context.containingFile, source)
  // The call returns before the bean exists, and all later work runs on the service's coroutine
  // scope.
  service.cs.launch {
    createAndAutowireBean(containerContext, uClass,
                          SpringUastCreateBeanPostfixTemplateProviderProcessBeanCreationClosure1x1(containerContext, editor, service, uClassPointer))
  }
}

/**
 * A null template falls back to the bundle's default name. In unit test mode the result is a
 * stable id, so a display name "Spring Service" becomes "new_spring_service"; otherwise it is the
 * localized command text.
 */
private fun templateName(template: SpringFileTemplateDescriptor?): String {
  val templatePrefix = template?.displayName ?: SpringBundle.message("spring.create.bean.dependency.default.name");
  return if (ApplicationManager.getApplication().isUnitTestMode) {
    "new_" + templatePrefix.replace(" ", "_").lowercase(Locale.ROOT)
  }
  else {
    SpringBundle.message("spring.create.bean.command.text", templatePrefix)
  }
}

private suspend fun createAndAutowireBean(context: SpringComponentContainerProvider.Context,
                                          uClass: UClass,
                                          classCreated: suspend (UClass?) -> Unit) {
  // Looking up the bean reads the Spring model and PSI, so it must run inside readAction.
  val exists =
    readAction {
      isBeanExists(uClass, context.beanName)
    }
  // Only a missing bean makes the user pick a container for a new class.
  if (!exists) {
    chooseClassContainer(context, classCreated)
  }
  else {
    // An existing bean skips class creation, and the callback receives null in place of a new
    // class.
    classCreated(null)
  }
}

internal fun isApplicableExpression(uExpression: USimpleNameReferenceExpression): Boolean {
  val sourcePsiElement = uExpression.sourcePsiElement ?: return false
  val reference = sourcePsiElement.reference ?: return false
  // Only hard references that fail to resolve qualify; soft references and resolved names are
  // rejected.
  if (reference.resolve() != null || reference.isSoft) return false
  val uClass = uExpression.getParentOfType(UClass::class.java) ?: return false
  val psiClass = uClass.javaPsi
  val containingFile = sourcePsiElement.containingFile
  val module = ModuleUtilCore.findModuleForPsiElement(sourcePsiElement)
  if (!SpringCommonUtils.isAnnotatedComponent(psiClass)) return false
  val method = uExpression.getParentOfType(UMethod::class.java) ?: return false
  // Static methods are excluded.
  val hasStaticModifier = method.javaPsi.hasModifier(JvmModifier.STATIC)
  if (hasStaticModifier) return false
  val identifier = uExpression.identifier
  // The class lookup capitalizes the identifier, so "userService" is matched against a class named
  // "UserService".
  if (isClassExists(uClass, identifier)) return false
  if (isBeanExists(uClass, identifier)) return false
  return true
}

internal fun isApplicable(template: SpringFileTemplateDescriptor?, uExpression: USimpleNameReferenceExpression): Boolean {
  val sourcePsiElement = uExpression.sourcePsiElement ?: return false
  val containingFile = sourcePsiElement.containingFile
  val module = ModuleUtilCore.findModuleForPsiElement(sourcePsiElement)
  val identifier = uExpression.identifier
  if (!isApplicableExpression(uExpression)) return false
  val context = MatcherContext(sourcePsiElement.project, module, null, containingFile)
  // The extension is lowercased to compare with the template extensions; a missing file or file
  // type rejects the name.
  val currentFileExt = containingFile?.fileType?.defaultExtension?.lowercase(Locale.ROOT) ?: return false
  // A null template means the generic action, which applies only when no specific template
  // matches.
  return if (template == null)
    areNoMatchedTemplates(module, currentFileExt, context, identifier)
  else
    isTemplateApplicable(template, currentFileExt, context, identifier)
}

internal fun areNoMatchedTemplates(module: Module?,
                                   currentFileExt: String,
                                   context: MatcherContext,
                                   identifier: String): Boolean {
  // Only descriptors with canCreateFromReference take part, and the result is true when none of
  // them applies.
  return SpringTemplateProvider.getTemplates(module).filter { d ->
    d.canCreateFromReference
  }.none { descriptor ->
    isTemplateApplicable(descriptor, currentFileExt, context, identifier)
  }
}

internal fun isTemplateApplicable(template: SpringFileTemplateDescriptor,
                                  currentFileExt: String,
                                  context: MatcherContext,
                                  identifier: String): Boolean {
  // Each template file name is reduced to its lowercased last extension, so "Bean.KT" gives "kt",
  // which matches a file whose default extension is "kt".
  val templateExtensions = template.fileTemplates.map { it.substringAfterLast(".").lowercase(Locale.ROOT) }
  return templateExtensions.contains(currentFileExt) && template.templateMatcher.isMatched(context, identifier)
}

private fun isClassExists(uClass: UClass, identifier: String): Boolean {
  val psiClass = uClass.javaPsi
  // The inner-class lookup passes false, so it is not recursive; the project-wide lookup then uses
  // the class's resolve scope.
  if (psiClass.findInnerClassByName(identifier.capitalize(), false) != null) return true
  return JavaPsiFacade.getInstance(psiClass.project).findClass(identifier.capitalize(), psiClass.resolveScope) != null
}

private fun isBeanExists(uClass: UClass, identifier: String): Boolean {
  val exactMatch = Ref.create<SpringBeanPointer<*>>()
  // Beans without a name are skipped, and returning false stops the walk at the first bean whose
  // name equals the identifier exactly.
  val processor = Processor<SpringBeanPointer<*>> { t ->
    val name = t.name ?: return@Processor true
    if (name == identifier) {
      exactMatch.set(t)
      return@Processor false
    }
    true
  }
  // Without a processing Spring model, no bean is considered to exist.
  val model = SpringAutowireUtil.getProcessingSpringModel(uClass.javaPsi) ?: return false
  model.processAllBeans(processor, false)
  return exactMatch.get() != null
}

internal fun getExpression(psiElement: PsiElement): USimpleNameReferenceExpression? {
  val uElement = psiElement.toUElement()
  // The element itself is returned when it already is a simple name reference; otherwise its
  // nearest such ancestor is returned, or null when there is no UElement.
  if (uElement is USimpleNameReferenceExpression) return uElement
  return uElement?.let {
    it.getParentOfType(USimpleNameReferenceExpression::class.java)
  }
}
