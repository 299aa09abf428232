// Stand-in for UAST's code generation: a factory of new elements and the replacing of elements, per language.
package org.jetbrains.uast.generate

import com.intellij.lang.Language
import com.intellij.lang.java.JavaLanguage
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiType
import org.jetbrains.uast.UBlockExpression
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UElement
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.ULambdaExpression
import org.jetbrains.uast.UReturnExpression
import org.jetbrains.uast.USimpleNameReferenceExpression
import org.jetbrains.uast.UastCallKind
import org.jetbrains.uast.java.JavaUastCodeGenerationPlugin

/** A parameter of a lambda to create: its name (the type is left to inference). */
class UParameterInfo(val type: PsiType?, val suggestedName: String?)

interface UastElementFactory {
  fun createCallExpression(receiver: UExpression?, methodName: String, parameters: List<UExpression>, expectedReturnType: PsiType?,
                           kind: UastCallKind, context: PsiElement? = null): UCallExpression?

  fun createLambdaExpression(parameters: List<UParameterInfo>, body: UExpression, context: PsiElement?): ULambdaExpression?

  fun createSimpleReference(name: String, context: PsiElement?): USimpleNameReferenceExpression?

  fun createReturnExpression(expression: UExpression?, inLambda: Boolean, context: PsiElement?): UReturnExpression?

  fun createNullLiteral(context: PsiElement?): UExpression?

  fun createComment(text: String, context: PsiElement?): UExpression

  fun createBlockExpression(expressions: List<UExpression>, context: PsiElement?): UBlockExpression?
}

interface UastCodeGenerationPlugin {
  val language: Language

  fun getElementFactory(project: Project): UastElementFactory

  /** Puts [newElement] in the place of [oldElement]; returns what now stands there, as [elementType]. */
  fun <T : UElement> replace(oldElement: UElement, newElement: T, elementType: Class<T>): T?

  /** The return, made to leave the lambda or function of [context]. */
  fun changeLabel(returnExpression: UReturnExpression, context: PsiElement): UReturnExpression

  companion object {
    /**
     * Only Java gets a plugin here; Kotlin elements get null, so replace on them returns null.
     */
    fun byLanguage(language: Language): UastCodeGenerationPlugin? = JavaUastCodeGenerationPlugin.takeIf { language == JavaLanguage.INSTANCE }
  }
}

val UElement.generationPlugin: UastCodeGenerationPlugin?
  get() = UastCodeGenerationPlugin.byLanguage(lang)

@JvmName("generationPluginOf")
fun UElement.getGenerationPlugin(): UastCodeGenerationPlugin? = generationPlugin

inline fun <reified T : UElement> UElement.replace(newElement: T): T? = generationPlugin?.replace(this, newElement, T::class.java)
