/*
 * Predicate that returns true only when its argument is a PsiWildcardType.
 */
package com.intellij.reactivestreams.reactor.inspections

import com.intellij.psi.PsiWildcardType

object ReactorTransformationOnMonoVoidInspectionDoBuildVisitorIsTransformationMethodInlinedFilterIsInstanceClosure1x1 : (Any?) -> Boolean {
  override fun invoke(it: Any?): Boolean = it is PsiWildcardType
}
