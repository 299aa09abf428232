/*
 * Converts a Reactor `map` whose lambda has a block body into `handle`, then rewrites the moved
 * body so that results go through the sink. ReactorMapToHandleIntention finds the call the same
 * way in isAvailable and invoke. It builds a two-parameter lambda from the old parameter name plus
 * `sink`, swaps the whole qualified call, and runs MapLambdaVisitor over the lambda now in the
 * file. The visitor turns each return into `sink.next(value)` and each throw into
 * `sink.error(exception)`, with the new lambda's PSI as context for every generated element.
 */
package com.intellij.reactivestreams.reactor.inspections.quickfix

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.reactivestreams.reactor.ReactorCoreBundle
import com.intellij.reactivestreams.uast.ex.UFunctionalObject
import com.intellij.reactivestreams.util.ReactiveStreamsUtils
import com.intellij.reactivestreams.util.findOperatorCallAt
import com.intellij.reactivestreams.util.getOperatorLambda
import org.jetbrains.uast.UBlockExpression
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UReturnExpression
import org.jetbrains.uast.UThrowExpression
import org.jetbrains.uast.UastCallKind
import org.jetbrains.uast.analysis.accumulateBranchesResult
import org.jetbrains.uast.generate.UastCodeGenerationPlugin
import org.jetbrains.uast.generate.UParameterInfo
import org.jetbrains.uast.generate.UastElementFactory
import org.jetbrains.uast.generate.generationPlugin
import org.jetbrains.uast.generate.replace
import org.jetbrains.uast.getQualifiedParentOrThis
import org.jetbrains.uast.visitor.AbstractUastVisitor

private class MapLambdaVisitor(private val factory: UastElementFactory,
                               private val plugin: UastCodeGenerationPlugin,
                               private val mapLambda: UFunctionalObject<*>,
                               private val handleContext: PsiElement) : AbstractUastVisitor() {

  /* Relabels the return and rewrites its value (or each branch of it) into sink.next / sink.error calls */
  override fun visitReturnExpression(node: UReturnExpression): Boolean {
    val expressionWithChangedLabel = plugin.changeLabel(node, handleContext)
    // When the replace fails, returning false lets the visitor carry on into this node's children.
    val improvedReturn = node.replace(expressionWithChangedLabel) ?: return false

    val rawReturn = improvedReturn.returnExpression ?: return false

    // Collects the leaf results of a branching value in source order. For `return c ? a : b` the
    // set holds a and b, so each one gets its own sink call.
    val dependencies: MutableSet<UExpression> = linkedSetOf()
    rawReturn.accumulateBranchesResult(dependencies)

    if (dependencies.size > 1) {
      dependencies.forEach {
        // Nested returns are visited again. Throw branches send the thrown value to sink.error,
        // and every other branch sends its own value to sink.next.
        when (it) {
          is UReturnExpression -> it.accept(this)
          is UThrowExpression -> ReactiveStreamsUtils.replaceReceiverAndMethodCall(it, it.thrownExpression, factory, "sink", "error", handleContext, true)
          else -> ReactiveStreamsUtils.replaceReceiverAndMethodCall(it, it, factory, "sink", "next", handleContext, true)
        }
      }

      // Returning true keeps the visitor out of branches that were already rewritten.
      return true
    }

    // With a single result, the return itself is rewritten through ReactiveStreamsUtils, with
    // receiver sink and method next.
    return ReactiveStreamsUtils.replaceAndAddReturnIfNotLastExpression(improvedReturn, rawReturn, factory, mapLambda, "sink", "next", handleContext)
  }

  /* Rewrites a throw into a sink.error call */
  override fun visitThrowExpression(node: UThrowExpression): Boolean {
    return ReactiveStreamsUtils.replaceAndAddReturnIfNotLastExpression(node, node.thrownExpression, factory, mapLambda, "sink", "error",
                                                                       handleContext)
  }
}

/**
 * Replaces `map(v -> { ... })` with `handle((v, sink) -> { ... })`: each value returned goes to `sink.next`, each exception
 * thrown to `sink.error`, so the function can also end the sequence with an error or skip a value.
 */
class ReactorMapToHandleIntention : IntentionAction {
  override fun getText(): String = ReactorCoreBundle.message("intention.map.to.handle.name")

  override fun getFamilyName(): String = text

  /** A map with a receiver whose lambda has a block body. */
  private fun mapCall(editor: Editor, file: PsiFile): UCallExpression? =
    findOperatorCallAt(editor, file, "map")?.takeIf { it.receiver != null && getOperatorLambda(it)?.body is UBlockExpression }

  override fun isAvailable(project: Project, editor: Editor, file: PsiFile): Boolean = mapCall(editor, file) != null

  override fun invoke(project: Project, editor: Editor, file: PsiFile) {
    val mapCall = mapCall(editor, file) ?: return
    val lambda = getOperatorLambda(mapCall) ?: return
    val plugin = mapCall.generationPlugin ?: return
    val factory = plugin.getElementFactory(project)
    // Only a single-parameter lambda qualifies: `v -> {...}` becomes `(v, sink) -> {...}` with no
    // declared types, and zero or several parameters end the action.
    val parameters = listOf(UParameterInfo(null, lambda.valueParameters.singleOrNull()?.name ?: return), UParameterInfo(null, "sink"))
    val handleLambda = factory.createLambdaExpression(parameters, lambda.body, mapCall.sourcePsi) ?: return
    val handleCall = factory.createCallExpression(mapCall.receiver, "handle", listOf(handleLambda), null, UastCallKind.METHOD_CALL) ?: return
    // The lambda is read back from the inserted call, because the factory-built one is not the
    // element placed in the file.
    val newLambda = mapCall.getQualifiedParentOrThis().replace(handleCall)?.let(::getOperatorLambda) ?: return
    newLambda.body.accept(MapLambdaVisitor(factory, plugin, UFunctionalObject(newLambda), newLambda.sourcePsi!!))
  }
}
