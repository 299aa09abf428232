/*
 * Decides whether a Kotlin function is a Ktor module function, and builds its JVM-qualified name,
 * using the Kotlin Analysis API. Checks run against the function's resolved symbol: it must pass
 * hasApplicationReceiver, be public or internal, and take no value parameters.
 */
package com.intellij.ktor.configurations.meta.key.reference.value.module

import com.intellij.ktor.utils.hasApplicationReceiver
import org.jetbrains.kotlin.analysis.api.KaSession
import org.jetbrains.kotlin.analysis.api.analyze
import org.jetbrains.kotlin.analysis.api.symbols.KaFunctionSymbol
import org.jetbrains.kotlin.analysis.api.symbols.KaNamedFunctionSymbol
import org.jetbrains.kotlin.analysis.api.symbols.KaSymbolVisibility
import org.jetbrains.kotlin.idea.base.analysis.api.utils.getJvmName
import org.jetbrains.kotlin.idea.debugger.core.getClassName
import org.jetbrains.kotlin.psi.KtNamedFunction

/**
 * Looser than checkModuleFunction: only the receiver is checked, so private or parameterized
 * functions still pass.
 */
fun KtNamedFunction.isModuleFunctionCandidate(): Boolean = analyze(this) {
    val candidateSymbol = getSymbol()

    hasApplicationReceiver(candidateSymbol)
}

fun KtNamedFunction.isModuleFunction(): Boolean = checkModuleFunction() == KtorModuleCandidate.YES

/**
 * Checks run in this order and the first failure decides the result, so a private function that
 * fails hasApplicationReceiver reports NO, not PRIVATE_SCOPE.
 */
fun KtNamedFunction.checkModuleFunction(): KtorModuleCandidate = analyze(this) {
    val candidateSymbol = getSymbol()

    when {
        !hasApplicationReceiver(candidateSymbol) -> KtorModuleCandidate.NO
        !isInternalOrPublic(candidateSymbol) -> KtorModuleCandidate.PRIVATE_SCOPE
        !isWithoutParameters(candidateSymbol) -> KtorModuleCandidate.HAS_PARAMS
        else -> KtorModuleCandidate.YES
    }
}

context(_: KaSession)
private fun isWithoutParameters(candidate: KaFunctionSymbol) = candidate.valueParameters.isEmpty()

context(_: KaSession)
private fun isInternalOrPublic(candidate: KaFunctionSymbol): Boolean =
    candidate.visibility == KaSymbolVisibility.INTERNAL ||
    candidate.visibility == KaSymbolVisibility.PUBLIC

/**
 * Gives null when getClassName finds no declaring class or the symbol is not a named function;
 * otherwise returns the class name and the function name joined by a dot.
 */
fun KtNamedFunction.getFullFunctionName(): String? {
    val declaringClassName = analyze(this) {
        getClassName()
    } ?: return null
    val javaFunctionName = analyze(this) {
        // Because analyze is inline, this return exits getFullFunctionName itself with null. The
        // name from getJvmName wins when present, and the declared name is used otherwise.
        val candidateSymbol = getSymbol() as? KaNamedFunctionSymbol ?: return null
        candidateSymbol.getJvmName() ?: candidateSymbol.name.asString()
    }
    return "$declaringClassName.$javaFunctionName"
}
