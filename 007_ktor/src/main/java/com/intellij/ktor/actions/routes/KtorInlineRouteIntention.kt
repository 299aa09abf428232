/*
 * Offers an editor intention, only when the project has the Ktor server library, that inlines a
 * call to a route-receiver extension at the caret. isAvailable and invoke share
 * findRouteExtension, so the intention is shown only where invoke can find the same call. invoke
 * resolves that call to its declared Kotlin function and passes it to the IDE's registered inline
 * handlers.
 */
package com.intellij.ktor.actions.routes

import com.intellij.ktor.ALL_ROUTING_METHODS
import com.intellij.ktor.actions.KtorElementBasedIntention
import com.intellij.ktor.actions.KtorElementBasedIntentionIterateOverElementsClosure
import com.intellij.ktor.actions.KtorElementBasedIntentionIterateOverElementsClosure2
import com.intellij.ktor.hasKtorServerLibrary
import com.intellij.ktor.inheritsRoute
import com.intellij.lang.refactoring.InlineActionHandler
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.parentsWithSelf
import org.jetbrains.kotlin.analysis.api.analyze
import org.jetbrains.kotlin.analysis.api.permissions.allowAnalysisOnEdt
import org.jetbrains.kotlin.analysis.api.resolution.singleFunctionCallOrNull
import org.jetbrains.kotlin.analysis.api.resolution.symbol
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtNamedFunction
import org.jetbrains.kotlin.utils.addToStdlib.firstIsInstanceOrNull
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.toUElement
import org.jetbrains.uast.withContainingElements

class KtorInlineRouteIntention : KtorElementBasedIntention(INLINE_ROUTE) {
    override fun isAvailable(offset: Int, file: PsiFile): Boolean {
        if (!hasKtorServerLibrary(file.project)) return false
        val call = findRouteExtension(offset, file)
        return call != null
    }

    /**
     * Candidates are checked in order: ancestors of the caret element, then ancestors of the
     * element before it, then everything above their common parent. The first matching call wins.
     */
    private fun findRouteExtension(offset: Int, file: PsiFile): UCallExpression? {
        val element: PsiElement? = file.findElementAt(offset)
        // The element just before the caret is also checked, so a caret placed right after a call
        // name still finds it.
        val prev: PsiElement? = file.findElementAt(offset - 1)
        val commonParent = if (element != null && prev != null) PsiTreeUtil.findCommonParent(element, prev) else null

        var elementsToCheck = emptySequence<PsiElement>()
        if (element != null) {
            elementsToCheck += element.parentsWithSelf.takeWhile(KtorElementBasedIntentionIterateOverElementsClosure(commonParent))
        }
        if (prev != null) {
            elementsToCheck += prev.parentsWithSelf.takeWhile(KtorElementBasedIntentionIterateOverElementsClosure2(commonParent))
        }
        // When the common parent is the file itself, it is skipped, so the search does not climb
        // to file level.
        if (commonParent != null && commonParent !is PsiFile) {
            elementsToCheck += commonParent.parentsWithSelf
        }
        for (elementToCheck in elementsToCheck) {
            val call = elementToCheck
                .toUElement()
                ?.withContainingElements
                ?.firstIsInstanceOrNull<UCallExpression>()
            // The call must have a receiver whose type passes inheritsRoute. Calls to names in
            // ALL_ROUTING_METHODS are excluded, so only other route extensions qualify for
            // inlining.
            if (call != null &&
                call.receiverType.inheritsRoute() &&
                call.methodName !in ALL_ROUTING_METHODS
            ) return call
        }
        return null
    }

    override fun invoke(editor: Editor, file: PsiFile) {
        val call = findRouteExtension(editor.caretModel.offset, file)?.sourcePsi as? KtCallExpression ?: return
        // Resolution runs on the UI thread under allowAnalysisOnEdt. function is null if the call
        // does not resolve to one function or its source is not a KtNamedFunction.
        val function = allowAnalysisOnEdt {
            analyze(call) {
                call
                    .resolveToCall()
                    ?.singleFunctionCallOrNull()
                    ?.symbol
                    ?.psi as? KtNamedFunction
            }
        }
        // The first registered handler that accepts the function performs the inline. If none
        // accepts it, nothing happens.
        InlineActionHandler.EP_NAME.extensionList.firstOrNull {
            it.canInlineElement(function)
        }?.inlineElement(file.project, editor, function)
    }
}
