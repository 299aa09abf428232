// Stand-in for the host's requests that change a method's parameters or create a constructor.
package com.intellij.lang.jvm.actions

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiMethod

/** A request to give the method [methodPointer] points at the parameters [modifier] makes from its current ones. */
fun updateMethodParametersRequest(methodPointer: () -> PsiMethod?,
                                  modifier: (MutableList<ExpectedParameter>) -> List<ExpectedParameter>): ChangeParametersRequest =
  object : ChangeParametersRequest {
    override val method: PsiMethod? get() = methodPointer()
    override val expectedParameters: List<ExpectedParameter>
      get() = modifier(method?.parameterList?.parameters.orEmpty().map { expectedParameter(it.type, it.name) }.toMutableList())
  }

/**
 * The given parameters are ignored here, so the request always has none, unlike the host's.
 */
fun constructorRequest(project: Project, parameters: List<*>): CreateConstructorRequest = object : CreateConstructorRequest {
  override val expectedParameters: List<ExpectedParameter> = emptyList()
}
