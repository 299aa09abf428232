// Stand-in for the Kotlin analysis API's symbols of functions, read from their declarations.
package org.jetbrains.kotlin.analysis.api.symbols

import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.analysis.api.types.KaType
import org.jetbrains.kotlin.name.Name
import org.jetbrains.kotlin.psi.KtNamedFunction

enum class KaSymbolVisibility { PUBLIC, PROTECTED, INTERNAL, PRIVATE }

abstract class KaFunctionSymbol(val psi: PsiElement) {
  protected val function get() = psi as KtNamedFunction

  val valueParameters: List<KaValueParameterSymbol> get() = function.valueParameters.map { KaValueParameterSymbol(Name.identifier(it.substringBefore(':').trim())) }

  val visibility: KaSymbolVisibility
    get() = KaSymbolVisibility.entries.firstOrNull { it.name.lowercase() in function.modifiers } ?: KaSymbolVisibility.PUBLIC

  /** The type the function extends, or null for a function that extends none. */
  val receiverType: KaType? get() = function.receiverTypeFqName?.let(::KaType)
}

class KaNamedFunctionSymbol(function: KtNamedFunction) : KaFunctionSymbol(function) {
  val name: Name get() = Name.identifier(function.name)
}

class KaValueParameterSymbol(val name: Name)
