/*
 * Predicate that returns true only when its argument is a PsiClassType.
 */
package com.intellij.reactivestreams.reactor.inspections

import com.intellij.psi.PsiClassType

object ReactorTransformationOnMonoVoidInspectionDoBuildVisitorIsTransformationMethodInlinedFilterIsInstanceClosure1x2 : (Any?) -> Boolean {
  override fun invoke(it: Any?): Boolean = it is PsiClassType
}
