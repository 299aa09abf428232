package com.intellij.reactivestreams.reactor.intention.collapse

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiElement
import com.intellij.reactivestreams.intention.addReturnAfter
import com.intellij.reactivestreams.intention.failPsi
import com.intellij.reactivestreams.util.getOperatorLambda
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UReturnExpression
import org.jetbrains.uast.generate.UastCodeGenerationPlugin
import org.jetbrains.uast.generate.UastElementFactory
import org.jetbrains.uast.isLastElementInControlFlow
import org.jetbrains.uast.toUElementOfType
import org.jetbrains.uast.visitor.AbstractUastVisitor

/**
 * Walks the generated expressions and marks particular `return`s to be replaced with `sink.next(...)`
 */
internal class ReturnPostprocessVisitor(
  private val mapCall: UCallExpression,
  private val intention: ReactorFilterAndMapToHandleIntention,
  private val psiPostprocessKey: Key<(PsiElement) -> Unit>,
  private val factory: UastElementFactory,
) : AbstractUastVisitor() {
  override fun visitReturnExpression(node: UReturnExpression): Boolean {
    // Only returns that leave the lambda of mapCall are rewritten; returns from nested lambdas or
    // other functions are skipped.
    if (node.jumpTarget != getOperatorLambda(mapCall)) return true

    // memoize result now since we shall access it lazily later
    val isLast = isLastElementInControlFlow(node, node.jumpTarget)
    // The action is stored as copyable user data so that it travels with the PSI copy and runs
    // later on the copied returned value.
    intention.refreshedReturnedExpressionImplicitAware(node)
      ?.sourcePsi?.let { arg ->
      arg.putCopyableUserData(psiPostprocessKey) { valueSourcePsi -> postprocessReturn(valueSourcePsi, isLast) }
    }
    return true
  }

  private fun postprocessReturn(valueSourcePsi: PsiElement, isLast: Boolean) {
    // todo check whether old UExpression is still valid
    val currentRepresentationOfReturnedValue = valueSourcePsi.toUElementOfType<UExpression>()
                                               ?: failPsi(valueSourcePsi, "cannot create UExpression")
    val currentExitExpression = currentRepresentationOfReturnedValue.uastParent as? UReturnExpression
      ?: currentRepresentationOfReturnedValue // expression already post-processed
    // do it safe since we're calling this lazily
    val sinkExpression = ReactorFilterAndMapToHandleIntention.createSinkNextCall(
      currentRepresentationOfReturnedValue, factory, valueSourcePsi
    ) ?: failPsi(valueSourcePsi, "cannot create call")
    // When the sink call is already the exit expression, no replacement is needed.
    val newSinkExpression = if (currentExitExpression == sinkExpression) sinkExpression
    else UastCodeGenerationPlugin.byLanguage(currentExitExpression.lang)
           ?.replace(currentExitExpression, sinkExpression, UExpression::class.java) // place call to `sink.next` instead of `return`
         ?: run {
           Logger.getInstance(UastCodeGenerationPlugin::class.java).warn("failed replacing the $currentExitExpression with $sinkExpression")
           null
         }
    // failPsi never returns, so newSinkExpression is non-null from here on.
    if (newSinkExpression == null) {
      failPsi(valueSourcePsi)
    }
    // A non-final return ended the lambda early, but sink.next does not, so a return is added to
    // stop the following statements.
    if (!isLast) {  // add `return` to the `sink.next` if necessary
      newSinkExpression.addReturnAfter(factory)
    }
  }
}
