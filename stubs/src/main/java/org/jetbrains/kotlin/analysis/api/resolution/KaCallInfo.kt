// Stand-in for the Kotlin analysis API's resolved calls.
package org.jetbrains.kotlin.analysis.api.resolution

import org.jetbrains.kotlin.analysis.api.symbols.KaFunctionSymbol

/** A call, with the function call it resolved to, or null when it did not resolve. */
class KaCallInfo(internal val functionCall: KaFunctionCall?)

class KaFunctionCall(internal val functionSymbol: KaFunctionSymbol)

fun KaCallInfo.singleFunctionCallOrNull(): KaFunctionCall? = functionCall

val KaFunctionCall.symbol: KaFunctionSymbol
  get() = functionSymbol
