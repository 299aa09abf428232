/*
 * Offers, with the caret on a Reactor map call whose receiver is a filter call, to replace both
 * calls with one handle call. The filter's condition becomes an if around the map's body.
 * ReturnPostprocessVisitor then marks each value the body returns under POSTPROCESS_KEY, and the
 * functions stored under that key run on their elements. calls() finds the pair for both
 * isAvailable and invoke.
 */
package com.intellij.reactivestreams.reactor.intention.collapse

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementFactory
import com.intellij.psi.PsiFile
import com.intellij.reactivestreams.reactor.ReactorCoreBundle
import com.intellij.reactivestreams.util.findOperatorCallAt
import com.intellij.reactivestreams.util.getOperatorLambda
import org.jetbrains.uast.UBlockExpression
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UReturnExpression
import org.jetbrains.uast.UastCallKind
import org.jetbrains.uast.generate.UParameterInfo
import org.jetbrains.uast.generate.UastElementFactory
import org.jetbrains.uast.generate.generationPlugin
import org.jetbrains.uast.generate.replace
import org.jetbrains.uast.getQualifiedParentOrThis
import org.jetbrains.uast.getUCallExpression
import org.jetbrains.uast.toUElementOfType

/**
 * Collapses `filter(v -> condition).map(v -> value)` into `handle((v, sink) -> { if (condition) { sink.next(value); } })`.
 */
class ReactorFilterAndMapToHandleIntention : IntentionAction {
  override fun getText(): String = ReactorCoreBundle.message("intention.filter.map.to.handle.name")

  override fun getFamilyName(): String = text

  /** The filter and the map called on it, each with a one-parameter lambda; the filter's has an expression body. */
  private fun calls(editor: Editor, file: PsiFile): Pair<UCallExpression, UCallExpression>? {
    val mapCall = findOperatorCallAt(editor, file, "map") ?: return null
    // The filter must be called on a receiver, because that receiver becomes the receiver of
    // handle.
    val filterCall = mapCall.receiver?.getUCallExpression()?.takeIf { it.methodName == "filter" && it.receiver != null } ?: return null
    val filterLambda = getOperatorLambda(filterCall) ?: return null
    val mapLambda = getOperatorLambda(mapCall) ?: return null
    // A block-bodied filter is refused because its text cannot stand as the if condition; a
    // block-bodied map is allowed.
    if (filterLambda.valueParameters.size != 1 || mapLambda.valueParameters.size != 1 || filterLambda.body is UBlockExpression) return null
    return filterCall to mapCall
  }

  override fun isAvailable(project: Project, editor: Editor, file: PsiFile): Boolean = calls(editor, file) != null

  override fun invoke(project: Project, editor: Editor, file: PsiFile) {
    val (filterCall, mapCall) = calls(editor, file) ?: return
    val factory = mapCall.generationPlugin?.getElementFactory(project) ?: return
    val filterLambda = getOperatorLambda(filterCall)!!
    val mapLambda = getOperatorLambda(mapCall)!!
    val name = filterLambda.valueParameters.single().name
    val mapName = mapLambda.valueParameters.single().name
    // An expression body x * 2 becomes return x * 2; and a block body loses its outer braces, so
    // both read as statements inside the if.
    val mapBody = mapLambda.body.sourcePsi!!.text.let { if (mapLambda.body is UBlockExpression) it.trim().removePrefix("{").removeSuffix("}") else "return $it;" }
    // The map's parameter, when named otherwise, is declared from the filter's.
    val mapValue = if (mapName == name) "" else "var $mapName = $name; "
    // For filter(v -> v > 0).map(x -> x * 2) the method text is void m() { if (v > 0) { var x = v;
    // return x * 2; } }, and its body becomes the lambda body.
    val body = PsiElementFactory.getInstance(project)
      .createMethodFromText("void m() { if (${filterLambda.body.sourcePsi!!.text}) { $mapValue$mapBody } }", mapCall.sourcePsi).body
      .toUElementOfType<UBlockExpression>() ?: return
    // The new lambda keeps the filter's parameter name and adds sink as its second parameter.
    val handleLambda = factory.createLambdaExpression(listOf(UParameterInfo(null, name), UParameterInfo(null, "sink")), body, mapCall.sourcePsi) ?: return
    val handleCall = factory.createCallExpression(filterCall.receiver, "handle", listOf(handleLambda), null, UastCallKind.METHOD_CALL) ?: return
    // The whole map expression, filter included, is replaced, and newCall is the handle call now
    // in the tree.
    val newCall = mapCall.getQualifiedParentOrThis().replace(handleCall) ?: return
    getOperatorLambda(newCall)?.accept(ReturnPostprocessVisitor(newCall, this, POSTPROCESS_KEY, factory))
    // Each value returned now goes to the sink, as the visitor marked it.
    val marked = generateSequence(listOf(newCall.sourcePsi!!)) { level -> level.flatMap { it.children.toList() }.ifEmpty { null } }.flatten()
      .filter { it.getCopyableUserData(POSTPROCESS_KEY) != null }.toList()
    marked.forEach { it.getCopyableUserData(POSTPROCESS_KEY)!!(it) }
  }

  /** The value that [returnExpression] returns, as it stands now in the tree. */
  fun refreshedReturnedExpressionImplicitAware(returnExpression: UReturnExpression): UExpression? =
    returnExpression.returnExpression?.sourcePsi?.toUElementOfType<UExpression>()

  companion object {
    // The data is copyable, so the marks stay on elements when they are copied.
    private val POSTPROCESS_KEY: Key<(PsiElement) -> Unit> = Key.create("ReactorFilterAndMapToHandleIntention.postprocess")

    /** `sink.next(value)`. */
    fun createSinkNextCall(value: UExpression, factory: UastElementFactory, context: PsiElement): UExpression? =
      factory.createCallExpression(factory.createSimpleReference("sink", context), "next", listOf(value), null, UastCallKind.METHOD_CALL, context)
  }
}
