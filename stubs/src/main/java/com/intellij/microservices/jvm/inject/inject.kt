// Stand-in for the microservices plugin's injection of beans into classes: the context of one generation, what is injected,
// the generators of each kind of injection (a field, a constructor parameter, a setter, a parameter of the @Bean method at
// the caret); the helper that hands a bean and a kind to them is InjectionGeneratorHelper.
package com.intellij.microservices.jvm.inject

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.application.readAction
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiType
import com.intellij.psi.codeStyle.JavaCodeStyleManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getUastParentOfType
import org.jetbrains.uast.toUElementOfType

/** Where the edits of an injection run ([cs]) and the command they make up. */
class InjectionCommandContext(val cs: CoroutineScope, val groupId: Any, val commandName: String)

class InjectionGeneratorContext(val uClass: UClass?, val project: Project, val containingFile: PsiFile, val editor: Editor,
                                val commandContext: InjectionCommandContext) {
  /** Runs [action] as the injection's command, in a write action; its result. */
  fun executeCommand(action: () -> Boolean): Boolean = runWriteAction(action)
}

/** What to inject: a name, a type and the annotations (their text) the field, parameter or setter carries. */
class InjectionDescriptor(val name: String, val type: PsiType, val annotations: List<String> = emptyList())

interface InjectionGenerator {
  suspend fun prepare(context: InjectionGeneratorContext): Boolean

  suspend fun generate(context: InjectionGeneratorContext, descriptor: InjectionDescriptor): Boolean
}

/** Finds the constructor that injection adds parameters to. */
fun interface InjectionConstructorHandler {
  fun findConstructor(uClass: UClass): UMethod?
}

/** An action that changes [target]. */
class GeneratorAction(val action: IntentionAction, val target: PsiElement)

suspend fun InjectionGeneratorContext.invokeAction(action: GeneratorAction): Boolean =
  executeCommand { action.action.invoke(project, editor, containingFile); true }

/** The element at the caret of [editor], in its file. */
fun getElementAtCaret(editor: Editor): PsiElement? {
  val project = editor.project ?: return null
  val file = editor.virtualFile?.let { PsiManager.getInstance(project).findFile(it) } ?: return null
  return file.findElementAt(editor.caretModel.offset) ?: file.findElementAt(editor.caretModel.offset - 1)
}

/** The class as it is now, after edits. */
fun UClass.getUpdatedClass(): UClass? = javaPsi.takeIf { it.isValid }?.toUElementOfType<UClass>()

private fun annotated(descriptor: InjectionDescriptor): String = descriptor.annotations.joinToString("") { "@$it " }

private fun addMember(psiClass: PsiClass, text: String): PsiElement {
  val factory = JavaPsiFacade.getElementFactory(psiClass.project)
  val member = if (text.trimEnd().endsWith(";") && !text.contains("(")) factory.createFieldFromText(text, psiClass)
               else factory.createMethodFromText(text, psiClass)
  return JavaCodeStyleManager.getInstance(psiClass.project).shortenClassReferences(psiClass.add(member))
}

private fun hasField(psiClass: PsiClass, name: String) = psiClass.findFieldByName(name, false) != null

/** Generators that edit the class of the context with one command. */
private abstract class ClassGenerator : InjectionGenerator {
  override suspend fun prepare(context: InjectionGeneratorContext): Boolean = readAction { context.uClass?.javaPsi?.isValid == true }

  override suspend fun generate(context: InjectionGeneratorContext, descriptor: InjectionDescriptor): Boolean =
    context.executeCommand { edit(context, context.uClass!!.javaPsi, descriptor) }

  abstract fun edit(context: InjectionGeneratorContext, psiClass: PsiClass, descriptor: InjectionDescriptor): Boolean
}

private object FieldGenerator : ClassGenerator() {
  override fun edit(context: InjectionGeneratorContext, psiClass: PsiClass, descriptor: InjectionDescriptor): Boolean {
    if (!hasField(psiClass, descriptor.name)) addMember(psiClass, "${annotated(descriptor)}private ${descriptor.type.canonicalText} ${descriptor.name};")
    return true
  }
}

private object SetterGenerator : ClassGenerator() {
  override fun edit(context: InjectionGeneratorContext, psiClass: PsiClass, descriptor: InjectionDescriptor): Boolean {
    val name = descriptor.name
    if (!hasField(psiClass, name)) addMember(psiClass, "private ${descriptor.type.canonicalText} $name;")
    addMember(psiClass, "${annotated(descriptor)}public void set${name.replaceFirstChar { it.uppercase() }}(${descriptor.type.canonicalText} $name) " +
                        "{ this.$name = $name; }")
    return true
  }
}

/** A final field set by a new parameter of [handler]'s constructor, or of a new constructor. */
private class ConstructorGenerator(private val handler: InjectionConstructorHandler?) : ClassGenerator() {
  override fun edit(context: InjectionGeneratorContext, psiClass: PsiClass, descriptor: InjectionDescriptor): Boolean {
    val (name, type) = descriptor.name to descriptor.type.canonicalText
    if (!hasField(psiClass, name)) addMember(psiClass, "private final $type $name;")
    val constructor = context.uClass?.let { handler?.findConstructor(it)?.javaPsi } ?: psiClass.constructors.firstOrNull()
    val parameter = "${annotated(descriptor)}$type $name"
    if (constructor == null) return addMember(psiClass, "public ${psiClass.name}($parameter) { this.$name = $name; }").let { true }
    val text = constructor.text
    val close = text.indexOf(')')
    val parameters = text.substring(text.indexOf('(') + 1, close).trim()
    val updated = text.substring(0, close).trimEnd() + (if (parameters.isEmpty()) "" else ", ") + parameter + text.substring(close)
    constructor.replace(JavaPsiFacade.getElementFactory(psiClass.project)
                          .createMethodFromText(updated.substring(0, updated.lastIndexOf('}')) + "this.$name = $name;\n}", psiClass))
    return true
  }
}

/** A new parameter of the @Bean method at the caret. */
private object ConfigurationMethodGenerator : ClassGenerator() {
  override fun edit(context: InjectionGeneratorContext, psiClass: PsiClass, descriptor: InjectionDescriptor): Boolean {
    val method = getElementAtCaret(context.editor)?.getUastParentOfType<UMethod>()?.javaPsi ?: return false
    val text = method.text
    val close = text.indexOf(')')
    val separator = if (text.substring(text.indexOf('(') + 1, close).isBlank()) "" else ", "
    method.replace(JavaPsiFacade.getElementFactory(psiClass.project).createMethodFromText(
      text.substring(0, close) + separator + annotated(descriptor) + descriptor.type.canonicalText + " " + descriptor.name + text.substring(close), psiClass))
    return true
  }
}

/** The generator of [type]; a constructor parameter goes to the constructor [handler] finds, else to the first one. */
fun defaultInjectionGenerator(type: InjectionType, handler: InjectionConstructorHandler?): InjectionGenerator? = when (type) {
  InjectionType.FIELD -> FieldGenerator
  InjectionType.SETTER -> SetterGenerator
  InjectionType.CONSTRUCTOR -> ConstructorGenerator(handler)
  InjectionType.CONFIGURATION_METHOD -> ConfigurationMethodGenerator
  else -> null
}

/** Prepares [generator] and, when it is ready, generates the injection of [descriptor], in the context's coroutine scope. */
fun launchInjection(generator: InjectionGenerator, context: InjectionGeneratorContext, descriptor: InjectionDescriptor) {
  context.commandContext.cs.launch { if (generator.prepare(context)) generator.generate(context, descriptor) }
}
