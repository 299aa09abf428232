// Stand-in for the Kotlin plugin's JVM name of a function: the name its @JvmName annotation gives.
package org.jetbrains.kotlin.idea.base.analysis.api.utils

import org.jetbrains.kotlin.analysis.api.symbols.KaNamedFunctionSymbol
import org.jetbrains.kotlin.psi.KtNamedFunction

fun KaNamedFunctionSymbol.getJvmName(): String? = (psi as KtNamedFunction).annotations["JvmName"]
