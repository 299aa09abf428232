// Stand-in for UAST's data-flow helpers.
package org.jetbrains.uast.analysis

import org.jetbrains.uast.UExpression

/** Adds the expressions that this one's value can come from; Java here has no conditional expressions, so it is itself. */
fun UExpression.accumulateBranchesResult(results: MutableSet<UExpression>) {
  results += this
}
