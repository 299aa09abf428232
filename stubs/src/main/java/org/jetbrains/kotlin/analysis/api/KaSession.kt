// Stand-in for the Kotlin analysis API's session: resolves calls to the functions the project's Kotlin files declare
// and gives the symbols of functions.
package org.jetbrains.kotlin.analysis.api

import org.jetbrains.kotlin.analysis.api.resolution.KaCallInfo
import org.jetbrains.kotlin.analysis.api.resolution.KaFunctionCall
import org.jetbrains.kotlin.analysis.api.symbols.KaFunctionSymbol
import org.jetbrains.kotlin.analysis.api.symbols.KaNamedFunctionSymbol
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtElement
import org.jetbrains.kotlin.psi.KtNamedFunction

class KaSession {
  /** The call this element makes, with the function it calls when that resolves; null when the element is no call. */
  fun KtElement.resolveToCall(): KaCallInfo? = (this as? KtCallExpression)?.let { call -> KaCallInfo(call.resolveFunction()?.let { KaFunctionCall(KaNamedFunctionSymbol(it)) }) }

  fun KtNamedFunction.getSymbol(): KaFunctionSymbol = KaNamedFunctionSymbol(this)
}

/**
 * useSiteElement is ignored here, where the Kotlin analysis API builds the session for that
 * element's module.
 */
inline fun <R> analyze(useSiteElement: KtElement, action: KaSession.() -> R): R = KaSession().action()
