// Stand-in for UAST's code generation for Java: new elements are parsed from their text.
package org.jetbrains.uast.java

import com.intellij.lang.Language
import com.intellij.lang.java.JavaLanguage
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiExpression
import com.intellij.psi.PsiStatement
import com.intellij.psi.PsiType
import com.intellij.psi.impl.source.JavaParser
import com.intellij.psi.impl.source.PsiStatementImpl
import org.jetbrains.uast.UBlockExpression
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UElement
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.ULambdaExpression
import org.jetbrains.uast.UReturnExpression
import org.jetbrains.uast.USimpleNameReferenceExpression
import org.jetbrains.uast.UastCallKind
import org.jetbrains.uast.generate.UParameterInfo
import org.jetbrains.uast.generate.UastCodeGenerationPlugin
import org.jetbrains.uast.generate.UastElementFactory
import org.jetbrains.uast.toUElementOfExpectedTypes

object JavaUastCodeGenerationPlugin : UastCodeGenerationPlugin {
  override val language: Language get() = JavaLanguage.INSTANCE

  override fun getElementFactory(project: Project): UastElementFactory = Factory(project)

  /** Replaces the PSI; an expression put in the place of a statement (a return or throw) becomes an expression statement. */
  override fun <T : UElement> replace(oldElement: UElement, newElement: T, elementType: Class<T>): T? {
    val old = oldElement.sourcePsi ?: return null
    val new = newElement.sourcePsi ?: return null
    if (old is PsiStatement && new is PsiExpression) {
      old.replace(PsiStatementImpl(old.project, null, null, new))
      return new.toUElementOfExpectedTypes(elementType)
    }
    return old.replace(new).toUElementOfExpectedTypes(elementType)
  }

  /** Java's returns have no labels: a return leaves its innermost lambda or method. */
  override fun changeLabel(returnExpression: UReturnExpression, context: PsiElement): UReturnExpression = returnExpression

  /**
   * Every factory method here drops its context argument and parses the text on its own, whereas
   * IntelliJ's Java factory parses new text in the scope of the given context.
   */
  private class Factory(private val project: Project) : UastElementFactory {
    private fun <T : UElement> parse(text: String, type: Class<T>): T? = JavaParser(project, text).expression().toUElementOfExpectedTypes(type)

    override fun createCallExpression(receiver: UExpression?, methodName: String, parameters: List<UExpression>, expectedReturnType: PsiType?,
                                      kind: UastCallKind, context: PsiElement?): UCallExpression? =
      parse((receiver?.sourcePsi?.text?.let { "$it." } ?: "") + methodName + parameters.joinToString(", ", "(", ")") { it.sourcePsi!!.text },
            UCallExpression::class.java)

    override fun createLambdaExpression(parameters: List<UParameterInfo>, body: UExpression, context: PsiElement?): ULambdaExpression? =
      parse(parameters.joinToString(", ", "(", ")") { it.suggestedName ?: "p" } + " -> " + body.sourcePsi!!.text, ULambdaExpression::class.java)

    override fun createSimpleReference(name: String, context: PsiElement?): USimpleNameReferenceExpression? =
      parse(name, USimpleNameReferenceExpression::class.java)

    override fun createReturnExpression(expression: UExpression?, inLambda: Boolean, context: PsiElement?): UReturnExpression? =
      JavaUReturnExpression(PsiStatementImpl(project, "return", null, expression?.sourcePsi?.text?.let { JavaParser(project, it).expression() }))

    override fun createNullLiteral(context: PsiElement?): UExpression? = parse("null", UExpression::class.java)

    /** A line comment, kept as a statement of its own text. */
    override fun createComment(text: String, context: PsiElement?): UExpression = JavaUExpression(PsiStatementImpl(project, null, null, null, text))

    /** A block of the expressions, each one a statement (returns and other statements as they are). */
    override fun createBlockExpression(expressions: List<UExpression>, context: PsiElement?): UBlockExpression? {
      val block = com.intellij.psi.impl.source.PsiCodeBlockImpl(project)
      for (expression in expressions) {
        val psi = expression.sourcePsi ?: return null
        block.add(psi as? PsiStatement ?: PsiStatementImpl(project, null, null, psi as PsiExpression))
      }
      return JavaUBlockExpression(block)
    }
  }
}
