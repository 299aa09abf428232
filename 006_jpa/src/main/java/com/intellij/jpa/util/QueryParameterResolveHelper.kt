package com.intellij.jpa.util

import com.intellij.psi.PsiElement
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.ULiteralExpression
import org.jetbrains.uast.UPolyadicExpression
import org.jetbrains.uast.UReferenceExpression
import org.jetbrains.uast.UVariable
import org.jetbrains.uast.getUCallExpression
import org.jetbrains.uast.toUElement

/**
 * Finds the queries that an element of a query's call chain (such as the name in `setParameter("name", value)`) may
 * refer to, and collects their parameters as results of type [R]; [C] is what the subclass carries along.
 */
abstract class QueryParameterResolveHelper<R, C> {
  /** Adds to [result] the parameters of the queries that [psiElement]'s call chain runs; false when it runs none. */
  abstract fun processPossibleQueryElementsByParameter(psiElement: PsiElement, result: MutableList<R>, context: C): Boolean

  /** Adds the parameters of [injectedPsi], a query's text in its own language, to [result]. */
  protected abstract fun addParamMap(injectedPsi: PsiElement, result: MutableList<R>, context: C)

  /**
   * Where the chain of calls that [call] ends starts: its first call (`em.createQuery(q)` in
   * `em.createQuery(q).setParameter(...)`); for a call on no other call, its receiver (`query` in `query.setParameter(...)`),
   * or the call itself when it has none.
   */
  protected fun getChainStart(call: UCallExpression): UExpression {
    // The walk starts from the call itself so that a call with no call as receiver can be told
    // apart below.
    var start = call
    // Follows receivers while they are calls, so start ends at the first call of the chain. A
    // receiver that is not a call, such as a variable, stops the walk.
    while (true) start = start.receiver?.getUCallExpression() ?: break
    // When no call sits under call, the chain starts at its receiver, e.g. a variable holding a
    // query. With no receiver at all, it starts at the call itself.
    return if (start != call) start else call.receiver ?: call
  }

  /** The value that the variable or constant this expression names is initialized with. */
  protected fun UReferenceExpression.getContextValue(): UExpression? = (resolve().toUElement() as? UVariable)?.uastInitializer

  /** The literal or concatenation that [expression] is, or that the variable or constant it names holds. */
  protected fun resolveToLiteral(expression: UExpression): UExpression? = when (expression) {
    is ULiteralExpression, is UPolyadicExpression -> expression
    is UReferenceExpression -> expression.getContextValue()?.let { resolveToLiteral(it) }
    else -> null
  }

  /** The first literal operand of a concatenation; any other expression itself. */
  protected fun UExpression.getFirstLiteralIfPolyadic(): UExpression =
    (this as? UPolyadicExpression)?.operands?.firstOrNull { it is ULiteralExpression } ?: this
}
