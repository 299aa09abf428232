// Stand-in for the host's factories of actions that change JVM declarations: each action edits the Java PSI.
package com.intellij.lang.jvm.actions

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifierListOwner
import com.intellij.psi.impl.source.PsiParameterImpl
import com.intellij.psi.impl.source.PsiParameterListImpl

private class EditAction(private val text: String, private val edit: () -> Unit) : IntentionAction {
  override fun getText(): String = text

  override fun getFamilyName(): String = text

  /**
   * Always offered here, while the host's actions first check that their request is still valid.
   */
  override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean = true

  override fun invoke(project: Project, editor: Editor?, file: PsiFile?) = edit()
}

private fun parametersText(parameters: List<ExpectedParameter>): String = parameters.withIndex().joinToString(", ") { (i, p) ->
  "${p.expectedTypes.first().theType.canonicalText} ${p.semanticNames.firstOrNull() ?: "p$i"}"
}

object JvmElementActionFactories {
  @JvmStatic
  fun createChangeParametersActions(method: PsiMethod, request: ChangeParametersRequest): List<IntentionAction> =
    listOf(EditAction("Change parameters of '${method.name}'") {
      val target = request.method ?: return@EditAction
      val list = target.parameterList as PsiParameterListImpl
      val expected = request.expectedParameters
      list.parameters.toList().forEach { it.delete() }
      expected.forEachIndexed { i, p ->
        list.add(PsiParameterImpl(target.project, p.semanticNames.firstOrNull() ?: "p$i", p.expectedTypes.first().theType.canonicalText))
      }
    })

  @JvmStatic
  fun createConstructorActions(aClass: PsiClass, request: CreateConstructorRequest): List<IntentionAction> =
    listOf(EditAction("Add constructor to '${aClass.name}'") {
      aClass.add(JavaPsiFacade.getInstance(aClass.project).elementFactory
                   .createMethodFromText("public ${aClass.name}(${parametersText(request.expectedParameters)}) {}", aClass))
    })

  /**
   * The request's isValid and targetSubstitutor are not read in this stub.
   */
  @JvmStatic
  fun createMethodActions(aClass: PsiClass, request: CreateMethodRequest): List<IntentionAction> =
    listOf(EditAction("Create method '${request.methodName}'") {
      val annotations = request.annotations.joinToString("") { a ->
        "@${a.qualifiedName}" + (if (a.attributes.isEmpty()) "" else a.attributes.joinToString(", ", "(", ")") { "${it.name} = ${it.valueText}" }) + " "
      }
      val modifiers = request.modifiers.joinToString("") { it.name.lowercase() + " " }
      val returnType = request.returnType.firstOrNull()?.theType?.canonicalText ?: "void"
      val body = if (aClass.isInterface) ";" else " {}"
      aClass.add(JavaPsiFacade.getInstance(aClass.project).elementFactory
                   .createMethodFromText("$annotations$modifiers$returnType ${request.methodName}(${parametersText(request.expectedParameters)})$body", aClass))
    })

  /**
   * Only the qualified name is added and the request's attributes are dropped, while the host's
   * action writes them into the annotation.
   */
  @JvmStatic
  fun createAddAnnotationActions(target: PsiModifierListOwner, request: AnnotationRequest): List<IntentionAction> =
    listOf(EditAction("Add '@${request.qualifiedName}'") { target.modifierList.addAnnotation(request.qualifiedName) })
}
