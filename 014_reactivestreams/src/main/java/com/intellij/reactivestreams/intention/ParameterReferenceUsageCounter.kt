/*
 * Counts the simple name references that resolve to one parameter while walking a UAST tree;
 * callers read referenceCount after the walk.
 */
package com.intellij.reactivestreams.intention

import com.intellij.psi.PsiManager
import org.jetbrains.uast.UParameter
import org.jetbrains.uast.USimpleNameReferenceExpression
import org.jetbrains.uast.visitor.AbstractUastVisitor

/**
 * Counts the references to [parameter] in the elements it visits.
 */
class ParameterReferenceUsageCounter(private val parameter: UParameter, private val manager: PsiManager) : AbstractUastVisitor() {
  var referenceCount: Int = 0
    private set

  override fun visitSimpleNameReferenceExpression(node: USimpleNameReferenceExpression): Boolean {
    // The name check runs first, and equivalence of the resolved element rules out a same-named
    // local or field; returning false lets the walk go on into children.
    if (node.identifier == parameter.name && manager.areElementsEquivalent(node.resolve(), parameter.javaPsi)) referenceCount++
    return false
  }
}
