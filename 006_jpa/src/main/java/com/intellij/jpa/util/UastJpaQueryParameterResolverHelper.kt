/*
 * Finds the JPA query string that a query call chain is built from and collects parameter maps
 * from the query language injected into it. Starting at any element, it takes the enclosing call,
 * walks to the start of the chain, and reads that call's first argument. The argument is reduced
 * to a literal. If a query reference on it resolves to an annotation attribute declaration, the
 * lookup recurses on that declaration's literal. Otherwise each fragment injected into the string
 * is handed to addParamMap, which fills the result list. The context is passed through unchanged.
 * A false return means no query call or argument was found.
 */
package com.intellij.jpa.util

import com.intellij.jam.JamAttributeElement
import com.intellij.jpa.JpaQueryReferenceProvider
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.util.asSafely
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.ULiteralExpression
import org.jetbrains.uast.UQualifiedReferenceExpression
import org.jetbrains.uast.USimpleNameReferenceExpression
import org.jetbrains.uast.findContaining
import org.jetbrains.uast.getPsiLanguageInjectionHost
import org.jetbrains.uast.getUCallExpression
import org.jetbrains.uast.toUElementOfType

abstract class UastJpaQueryParameterResolverHelper : QueryParameterResolveHelper<MutableMap<String, PsiElement>, Ref<Boolean>>() {

    override fun processPossibleQueryElementsByParameter(psiElement: PsiElement, result: MutableList<MutableMap<String, PsiElement>>, context: Ref<Boolean>): Boolean {
        val uCallExpression = psiElement.findContaining(UCallExpression::class.java) ?: return false
        // the query is the first argument of the call that starts the chain
        val chainStart = getChainStart(uCallExpression)
        // The chain may start with the call itself, with a qualified expression whose call is
        // taken, or with a plain name whose context value must be a call.
        val call: UCallExpression = when (chainStart) {
            is UCallExpression -> chainStart
            is UQualifiedReferenceExpression -> chainStart.getUCallExpression() ?: return false
            is USimpleNameReferenceExpression -> chainStart.getContextValue() as? UCallExpression ?: return false
            else -> return false
        }
        // A call without arguments has no query to inspect.
        val argument = call.valueArguments.getOrNull(0) ?: return false

        return addParamMapsByQueryUElement(argument, result, context)
    }

    private fun addParamMapsByQueryUElement(uElement: UExpression,
                                            result: MutableList<MutableMap<String, PsiElement>>,
                                            context: Ref<Boolean>): Boolean {
        var argument = uElement
        // When the argument resolves to a concatenation, only its first literal is used; if it
        // does not resolve to a literal, the argument is kept as is.
        argument = resolveToLiteral(argument)?.getFirstLiteralIfPolyadic() ?: argument
        // if selection is "query", jump to declaration
        val injectionHost = argument.asSafely<ULiteralExpression>()
                ?.getPsiLanguageInjectionHost()
        // Without a source element there is nothing to collect, but the call still counts as
        // handled.
        val expressionSourcePsi = injectionHost ?: argument.sourcePsi ?: return true
        val reference = JpaUtil.findReferenceOfType(expressionSourcePsi.references, JpaQueryReferenceProvider.QueryReference::class.java)
        val resolveQuery = reference?.resolveQuery()
        val psiDefinition = resolveQuery?.query

        // The query is declared in an annotation attribute, for example a named query, so its own
        // literal is processed instead. The recursive result is ignored.
        if (psiDefinition is JamAttributeElement) {
            val expression = psiDefinition.psiElement.toUElementOfType<UExpression>() ?: return false
            val resolved = resolveToLiteral(expression) ?: return false
            addParamMapsByQueryUElement(resolved.getFirstLiteralIfPolyadic(), result, context)
            return true
        }

        // if established on Constant Query String
        val sourceInjectionHost = expressionSourcePsi as? PsiLanguageInjectionHost ?: return true

        InjectedLanguageManager.getInstance(sourceInjectionHost.project).enumerate(sourceInjectionHost) { injectedPsi, _ ->
            addParamMap(injectedPsi, result, context)
        }
        return true
    }
}
