// Stand-in for the host's expected parameter of a requested method.
package com.intellij.lang.jvm.actions

import com.intellij.psi.PsiType

fun expectedType(type: PsiType): ExpectedType = object : ExpectedType {
  override val theType: PsiType = type
}

fun expectedParameter(type: PsiType, name: String): ExpectedParameter = object : ExpectedParameter {
  override val expectedTypes: List<ExpectedType> = listOf(expectedType(type))
  override val semanticNames: Collection<String> = listOf(name)
}
