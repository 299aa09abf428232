/*
 * Turns an injection request into a Spring `@Lookup` method: it adds a public getter carrying the
 * annotation with the bean name, rewrites the getter's body, then replaces the element before the
 * caret with a call to that getter. `generate` runs the steps in a fixed order and stops at the
 * first one that returns false. The caret element is captured as a smart pointer before any edit,
 * so it can still be resolved after the earlier steps change the file. The last step also ends any
 * active template or in-place rename in the editor.
 */
package com.intellij.spring.model.actions.generate.generators

import com.intellij.codeInsight.Nullability
import com.intellij.codeInsight.template.impl.TemplateManagerImpl
import com.intellij.lang.java.JavaLanguage
import com.intellij.lang.jvm.JvmModifier
import com.intellij.lang.jvm.actions.ExpectedTypeWithNullability
import com.intellij.lang.jvm.actions.JvmElementActionFactories
import com.intellij.lang.jvm.actions.annotationRequest
import com.intellij.lang.jvm.actions.stringAttribute
import com.intellij.microservices.jvm.inject.GeneratorAction
import com.intellij.microservices.jvm.inject.InjectionDescriptor
import com.intellij.microservices.jvm.inject.InjectionGenerator
import com.intellij.microservices.jvm.inject.InjectionGeneratorContext
import com.intellij.microservices.jvm.inject.getElementAtCaret
import com.intellij.microservices.jvm.inject.getUpdatedClass
import com.intellij.microservices.jvm.inject.invokeAction
import com.intellij.openapi.application.readAction
import com.intellij.openapi.application.runUndoTransparentWriteAction
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiJvmSubstitutor
import com.intellij.psi.PsiSubstitutor
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.refactoring.rename.inplace.InplaceRefactoring
import com.intellij.spring.SpringBundle
import org.jetbrains.uast.UBlockExpression
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.UastCallKind
import org.jetbrains.uast.generate.getGenerationPlugin
import org.jetbrains.uast.generate.replace
import org.jetbrains.uast.getUastParentOfType
import org.jetbrains.uast.toUElement

/**
 * Inserts a getter and renames the bean name identifier to the generated getter's name.
 * Results in the `@Lookup`-method injection.
 */
internal object LookupMethodInjectionGenerator : InjectionGenerator {
  /**
   * No setup or checks are needed, so generation always goes on to `generate`.
   */
  override suspend fun prepare(context: InjectionGeneratorContext): Boolean {
    return true
  }

  override suspend fun generate(context: InjectionGeneratorContext, descriptor: InjectionDescriptor): Boolean {
    // Takes the element just before the caret offset and keeps it as a smart pointer, because
    // creating the getter and editing its body change the PSI tree before this element is used
    // again.
    val atClosingQuote = context.run { containingFile.findElementAt(editor.caretModel.offset - 1) }
    val atClosingQuotePointer = atClosingQuote?.createSmartPointer()

    val elementAtCaret = getElementAtCaret(context.editor)
    // The name is chosen from the class around the caret before the getter exists, so it avoids
    // only names that are already declared there.
    val getterName = suggestGetterName(descriptor, elementAtCaret?.getUastParentOfType<UClass>())

    // Order matters: `updateMethodBody` finds the new method by `getterName`, so the getter must
    // be created first, and the call replacement comes last.
    if (!createGetter(getterName, context, descriptor)) return false
    if (!updateMethodBody(getterName, context, descriptor)) return false

    return renameBeanNameToGetter(atClosingQuotePointer, getterName, context, descriptor)
  }

  private suspend fun updateMethodBody(getterName: String, context: InjectionGeneratorContext, descriptor: InjectionDescriptor): Boolean {
    // The class is fetched again through `getUpdatedClass` because `createGetter` changed it; the
    // getter is then the first method with the suggested name.
    val uClass = context.uClass?.let { readAction { it.getUpdatedClass() } } ?: return false
    val updatedUClass = uClass.javaPsi ?: return false
    val method = updatedUClass.methods.firstOrNull { it.name == getterName } ?: return false

    val updatedMethod = method.toUElement(UMethod::class.java) ?: return false

    val plugin = updatedMethod.getGenerationPlugin() ?: return false
    val uastFactory = plugin.getElementFactory(context.project) ?: return false

    val defaultMethodCommentText = "// " + SpringBundle.message("injection.lookup.defaultMethodCommentText", descriptor.type.presentableText)
    // The new body holds two statements, the placeholder null literal and `return null`, both
    // built with the updated class as context.
    val retStatement = uastFactory.createReturnExpression(uastFactory.createNullLiteral(updatedUClass), false, updatedUClass) ?: return false
    val commentedExpression = uastFactory.createComment(defaultMethodCommentText, updatedUClass)

    // Placeholder statement, replaced by the comment once the method is reformatted
    val nullExpression = uastFactory.createNullLiteral(updatedUClass)!!
    val newBody = uastFactory.createBlockExpression(
      listOf(
        nullExpression,
        retStatement
      ), updatedUClass
    ) ?: return false

    // Replaces the body, reformats the method, and then swaps its first statement for the comment.
    // In Java the expression's parent is replaced instead of the expression itself, which for a
    // bare null literal is the enclosing statement. If any step in the chain yields null, the
    // comment is simply not inserted.
    runUndoTransparentWriteAction {
      updatedMethod.uastBody?.replace(newBody)

      CodeStyleManager.getInstance(context.project).reformat(updatedMethod.sourcePsi!!)
        .toUElement(UMethod::class.java)
        ?.let { it.uastBody as? UBlockExpression }
        ?.expressions
        ?.firstOrNull()
        ?.sourcePsi
        ?.let { sourcePsi ->
          when (updatedUClass.language) {
            JavaLanguage.INSTANCE -> sourcePsi.parent
            else -> sourcePsi
          }
        }
        ?.replace(commentedExpression.sourcePsi!!)
    }
    // True is returned even when the comment could not be inserted, since the getter itself was
    // already created.
    return true
  }

  private fun renameBeanNameToGetter(attributeValuePointer: SmartPsiElementPointer<PsiElement>?,
                                     getterName: String,
                                     context: InjectionGeneratorContext,
                                     descriptor: InjectionDescriptor): Boolean =
    context.executeCommand {
      // Returns false when no pointer was captured or when its element can no longer be resolved.
      attributeValuePointer ?: return@executeCommand false
      val attributeValue = attributeValuePointer.element ?: return@executeCommand false
      val uAttributeValue = attributeValue.toUElement() ?: return@executeCommand false

      val plugin = uAttributeValue.getGenerationPlugin() ?: return@executeCommand false
      val uastFactory = plugin.getElementFactory(attributeValuePointer.project)
      
      // Builds a receiver-less, argument-less call to the getter, typed with the injected type and
      // created in the context of the replaced element.
      val getterMethodCall = uastFactory.createCallExpression(
        null,
        getterName,
        emptyList(),
        descriptor.type,
        UastCallKind.METHOD_CALL,
        attributeValue
      ) ?: return@executeCommand false

      // The element before the caret is replaced in place by the getter call.
      attributeValue.replace(getterMethodCall.sourcePsi!!)

      // Exit the template mode
      finishTemplate(context.editor)

      true
    }

  /**
   * Acts only when the editor has both a template state and an in-place renamer; the renamer is
   * checked only for presence. The template is moved to its end, and the renamer key is then
   * cleared.
   */
  private fun finishTemplate(editor: Editor) {
    val templateState = TemplateManagerImpl.getTemplateState(editor) ?: return
    val variableRenamer = editor.getUserData(InplaceRefactoring.INPLACE_RENAMER) ?: return
    templateState.gotoEnd(true)
    editor.putUserData(InplaceRefactoring.INPLACE_RENAMER, null)
  }

  /**
   * Builds the method request inside a read action and takes the first action offered for the
   * updated class; if there is no class or no action, it returns false without any change. The
   * action is invoked after the read action has ended.
   */
  suspend fun createGetter(getterName: String, context: InjectionGeneratorContext, descriptor: InjectionDescriptor): Boolean {
    val createGetterAction = readAction {
      val uClass = context.uClass ?: return@readAction null

      val updatedUClass = uClass.getUpdatedClass() ?: return@readAction null
      val updatedJavaClass = updatedUClass.javaPsi ?: return@readAction null

      // The return type is requested as nullable, which matches the `return null` body written
      // later.
      val propertyType = ExpectedTypeWithNullability.createExpectedKotlinType(descriptor.type, Nullability.NULLABLE)
      val lookupGetterRequest = AnnotatedMethodRequest(getterName,
                                                       listOf(JvmModifier.PUBLIC),
                                                       propertyType,
                                                       listOf(annotationRequest("org.springframework.beans.factory.annotation.Lookup",
                                                                                stringAttribute("value", descriptor.name))),
                                                       PsiJvmSubstitutor(context.project, PsiSubstitutor.EMPTY),
                                                       false)
      JvmElementActionFactories.createMethodActions(updatedJavaClass, lookupGetterRequest).firstOrNull()?.let { GeneratorAction(it, updatedJavaClass) }
    } ?: return false

    return context.invokeAction(createGetterAction)
  }

  /**
   * Adds "lookup" to the capitalized bean name, then appends a counter until no method in the
   * class has that name. For example, "userService" gives "lookupUserService", and if that name is
   * taken, "lookupUserService1", then "lookupUserService2". Without a class, the base name is
   * returned unchecked.
   */
  private fun suggestGetterName(descriptor: InjectionDescriptor, containingClass: UClass?): String {
    val getterNamePrefix = "lookup"
    val baseName = getterNamePrefix + descriptor.name.capitalize()
    var getterName = baseName

    if (containingClass == null) {
      return getterName
    }

    var index = 1
    while (containsName(containingClass, getterName)) {
      getterName = baseName + index
      index++
    }
    return getterName
  }

  /**
   * Only names are compared, so any overload with that name counts as a clash.
   */
  private fun containsName(containingClass: UClass, methodName: String): Boolean {
    return containingClass.methods.any { it.name == methodName }
  }
}
