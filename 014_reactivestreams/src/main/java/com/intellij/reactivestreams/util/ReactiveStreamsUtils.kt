package com.intellij.reactivestreams.util

import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiMethodCallExpression
import com.intellij.reactivestreams.intention.addReturnAfter
import com.intellij.reactivestreams.uast.ex.UFunctionalObject
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.ULambdaExpression
import org.jetbrains.uast.UastCallKind
import org.jetbrains.uast.generate.UastElementFactory
import org.jetbrains.uast.generate.replace
import org.jetbrains.uast.isLastElementInControlFlow
import org.jetbrains.uast.toUElementOfType

object ReactiveStreamsUtils {
  /**
   * Makes the call `receiverName.methodName(argument)` (such as `sink.next(value)`) and, when [replace] is set, puts it in
   * the place of [expression]. Returns the call, or null when it cannot be made or placed.
   */
  fun replaceReceiverAndMethodCall(expression: UExpression, argument: UExpression?, factory: UastElementFactory, receiverName: String,
                                   methodName: String, context: PsiElement, replace: Boolean): UExpression? {
    val receiver = factory.createSimpleReference(receiverName, context) ?: return null
    // A null argument makes a call with no arguments, receiver.method().
    val call = factory.createCallExpression(receiver, methodName, listOfNotNull(argument), null, UastCallKind.METHOD_CALL, context) ?: return null
    // When replace is false, the call is returned without being placed in the tree.
    return if (replace) expression.replace(call) else call
  }

  /**
   * Puts `receiverName.methodName(argument)` in the place of [expression] (a return or a throw in [functionalObject]) and adds a
   * `return` after it when statements follow it, as they did not run after the old one. Returns whether it was replaced.
   */
  fun replaceAndAddReturnIfNotLastExpression(expression: UExpression, argument: UExpression?, factory: UastElementFactory,
                                             functionalObject: UFunctionalObject<*>, receiverName: String, methodName: String,
                                             context: PsiElement): Boolean {
    // This is checked before the replace, while [expression] is still in the tree.
    val isLast = isLastElementInControlFlow(expression, functionalObject.expression)
    val call = replaceReceiverAndMethodCall(expression, argument, factory, receiverName, methodName, context, true) ?: return false
    // For example, in `if (s.isBlank()) return 0; return s.length();` the first return becomes
    // `sink.next(0); return;` and the last becomes only `sink.next(s.length());`.
    if (!isLast) call.addReturnAfter(factory)
    return true
  }
}

/** The lambda passed to an operator call, such as the `x -> f(x)` of `map(x -> f(x))`. */
fun getOperatorLambda(call: UCallExpression): ULambdaExpression? = call.valueArguments.firstOrNull() as? ULambdaExpression

/**
 * The call of Reactor's operator [name] at the caret of [editor]: the caret is on its name, arguments or receiver's dot, and
 * the method is Flux's or Mono's (a Stream or an Optional has no handle()).
 */
fun findOperatorCallAt(editor: Editor, file: PsiFile, name: String): UCallExpression? =
  generateSequence(file.findElementAt(editor.caretModel.offset)) { if (it is PsiFile) null else it.parent }
    .filterIsInstance<PsiMethodCallExpression>()
    .filter { it.methodExpression.referenceName == name }
    .mapNotNull { it.toUElementOfType<UCallExpression>() }
    .firstOrNull { it.resolve()?.containingClass?.qualifiedName in setOf("reactor.core.publisher.Flux", "reactor.core.publisher.Mono") }
