/*
 * Rewrites and inspects Reactor Mono call chains in UAST. replaceMapToThen turns `m.map(v ->
 * body)` into `m.then(Mono.fromCallable(() -> body))`, or `Mono.defer` for flatMap, and gets the
 * new parameterless lambda from createSupplierWithPreviousLambdaBody. The other functions only
 * read the tree: they count references to a lambda's first parameter and test whether an
 * expression is a Mono<Void>. Each function stops early when a needed UAST piece is missing,
 * returning nothing, null, false or 0.
 */
package com.intellij.reactivestreams.reactor.inspections

import com.intellij.openapi.diagnostic.Logger
import com.intellij.reactivestreams.intention.ParameterReferenceUsageCounter
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.ULambdaExpression
import org.jetbrains.uast.UQualifiedReferenceExpression
import org.jetbrains.uast.UReferenceExpression
import org.jetbrains.uast.UastCallKind
import org.jetbrains.uast.generate.UastElementFactory
import org.jetbrains.uast.generate.replace
import org.jetbrains.uast.getQualifiedParentOrThis

const val MONO_VOID_TYPE: String = "Mono<Void>"

const val MONO_LITERAL: String = "Mono"

val logger by lazy {
  Logger.getInstance("ReactorMonoVoidUtil.kt")
}

internal fun replaceMapToThen(receiverSelectorUCall: UQualifiedReferenceExpression, factory: UastElementFactory) {
  val methodCall = receiverSelectorUCall.selector as? UCallExpression ?: return
  val methodName = methodCall.methodName ?: return

  // fromCallable wraps a lambda that yields a plain value, as map and mapNotNull lambdas do; defer
  // wraps one that yields a Mono, as a flatMap lambda does. Any other operator leaves the tree
  // untouched.
  val parameterMethodName = when (methodName) {
    "map" -> "fromCallable"
    "mapNotNull" -> "fromCallable"
    "flatMap" -> "defer"
    else -> return
  }

  /* Create a supplier lambda with the body of the old lambda */
  val newLambda = createSupplierWithPreviousLambdaBody(methodCall, factory) ?: return

  /* Create the Mono.fromCallable / Mono.defer call */
  val newParameter =
    factory.createCallExpression(factory.createSimpleReference(MONO_LITERAL, receiverSelectorUCall.sourcePsi),
                                 parameterMethodName, listOf(newLambda), null, UastCallKind.METHOD_CALL,
                                 receiverSelectorUCall.sourcePsi)
      ?.let { it.getQualifiedParentOrThis() }
      ?.let { it.getQualifiedParentOrThis() } as? UExpression ?: return


  /* Replace map/mapNotNull/flatMap with then */
  val newCall = factory.createCallExpression(
    receiver = methodCall.receiver,
    methodName = "then",
    parameters = listOf(newParameter),
    expectedReturnType = null,
    kind = UastCallKind.METHOD_CALL,
    context = methodCall.receiver?.sourcePsi) ?: return

  // If the replacement yields null, the source stays as it was and only a warning is logged.
  receiverSelectorUCall.replace(newCall)
        ?: run {
    logger.warn("Could not replace old call: $receiverSelectorUCall with the new: $newCall")
  }
}

/**
 * Counts references to the first parameter of the call's first lambda argument; a result of 0 also
 * covers the cases of no lambda, no parameter or no PSI manager.
 */
internal fun calculateLambdaArgumentUsage(call: UCallExpression): Int {
  val lambdaExpression = retrieveLambdaExpression(call) ?: return 0
  val lambdaArgument = lambdaExpression.valueParameters.firstOrNull() ?: return 0
  val referenceCounter = ParameterReferenceUsageCounter(lambdaArgument, call.sourcePsi?.manager ?: return 0)
  lambdaExpression.accept(referenceCounter)
  return referenceCounter.referenceCount
}

fun retrieveLambdaExpression(call: UCallExpression): ULambdaExpression? {
  return call.valueArguments.filterIsInstance<ULambdaExpression>().firstOrNull()
}

/**
 * Keeps the old body but drops the parameters; returns null when argument 0 is not a lambda, for
 * example a method reference.
 */
fun createSupplierWithPreviousLambdaBody(methodCall: UCallExpression, factory: UastElementFactory): ULambdaExpression? {
  val oldLambda = (methodCall.getArgumentForParameter(0) as? ULambdaExpression) ?: return null
  return factory.createLambdaExpression(emptyList(), oldLambda.body, methodCall.sourcePsi)
}

internal fun isMonoVoidType(expression: UExpression): Boolean {
  // A missing type yields false here, before the fromRunnable check runs, even for a
  // Mono.fromRunnable call.
  val expressionTypeName: String = expression.expressionType?.presentableText ?: return false

  return when {
    expressionTypeName == MONO_VOID_TYPE -> true
    isFromRunnableCall(expression) -> true
    else -> false
  }
}

internal fun isFromRunnableCall(expression: UExpression): Boolean {
  val qualifiedRef = expression as? UQualifiedReferenceExpression ?: return false
  if (!isMonoStaticMethod(qualifiedRef.receiver)) return false

  val methodName = (qualifiedRef.selector as? UCallExpression)?.methodName ?: return false
  return methodName == "fromRunnable"
}


/**
 * Matches on the resolved name alone, so any reference that resolves to something named Mono
 * qualifies.
 */
fun isMonoStaticMethod(receiver: UExpression): Boolean {
  return (receiver as? UReferenceExpression)?.resolvedName == MONO_LITERAL
}
