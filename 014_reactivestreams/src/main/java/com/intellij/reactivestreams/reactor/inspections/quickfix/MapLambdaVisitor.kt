package com.intellij.reactivestreams.reactor.inspections.quickfix

import com.intellij.psi.PsiElement
import com.intellij.reactivestreams.uast.ex.UFunctionalObject
import com.intellij.reactivestreams.util.ReactiveStreamsUtils
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UReturnExpression
import org.jetbrains.uast.UThrowExpression
import org.jetbrains.uast.analysis.accumulateBranchesResult
import org.jetbrains.uast.generate.UastCodeGenerationPlugin
import org.jetbrains.uast.generate.UastElementFactory
import org.jetbrains.uast.generate.replace
import org.jetbrains.uast.visitor.AbstractUastVisitor

private class MapLambdaVisitor(private val factory: UastElementFactory,
                               private val plugin: UastCodeGenerationPlugin,
                               private val mapLambda: UFunctionalObject<*>,
                               private val handleContext: PsiElement) : AbstractUastVisitor() {

  /* Relabels the return and rewrites its value (or each branch of it) into sink.next / sink.error calls */
  override fun visitReturnExpression(node: UReturnExpression): Boolean {
    // The label is changed before the value is rewritten, so the return leaves the new enclosing
    // lambda and not the old map lambda.
    val expressionWithChangedLabel = plugin.changeLabel(node, handleContext)
    val improvedReturn = node.replace(expressionWithChangedLabel) ?: return false

    val rawReturn = improvedReturn.returnExpression ?: return false

    val dependencies: MutableSet<UExpression> = linkedSetOf()
    // Collects the expressions the return value can end in, such as each arm of an if or when.
    rawReturn.accumulateBranchesResult(dependencies)

    // With several branches each one is rewritten where it stands: nested returns recurse, throws
    // become sink.error and values become sink.next.
    if (dependencies.size > 1) {
      dependencies.forEach {
        when (it) {
          is UReturnExpression -> it.accept(this)
          is UThrowExpression -> ReactiveStreamsUtils.replaceReceiverAndMethodCall(it, it.thrownExpression, factory, "sink", "error", handleContext, true)
          else -> ReactiveStreamsUtils.replaceReceiverAndMethodCall(it, it, factory, "sink", "next", handleContext, true)
        }
      }

      return true
    }

    // A single result is rewritten in place, with a return added when it is not the lambda's last
    // expression.
    return ReactiveStreamsUtils.replaceAndAddReturnIfNotLastExpression(improvedReturn, rawReturn, factory, mapLambda, "sink", "next", handleContext)
  }

  /* Rewrites a throw into a sink.error call */
  override fun visitThrowExpression(node: UThrowExpression): Boolean {
    // A throw becomes sink.error with the thrown value, so the error reaches the sink instead of
    // escaping the lambda.
    return ReactiveStreamsUtils.replaceAndAddReturnIfNotLastExpression(node, node.thrownExpression, factory, mapLambda, "sink", "error",
                                                                       handleContext)
  }
}
