// Stand-in for the host's requests to change JVM declarations: expected types, parameters, annotations, methods.
package com.intellij.lang.jvm.actions

import com.intellij.lang.jvm.JvmModifier
import com.intellij.lang.jvm.types.JvmSubstitutor
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiType

interface ExpectedType {
  val theType: PsiType
}

interface ExpectedParameter {
  val expectedTypes: List<ExpectedType>

  val semanticNames: Collection<String>
}

interface AnnotationRequest {
  val qualifiedName: String
}

interface CreateMethodRequest {
  val isValid: Boolean

  val methodName: String

  val modifiers: Collection<JvmModifier>

  val returnType: List<ExpectedType>

  val annotations: Collection<AnnotationRequest>

  val expectedParameters: List<ExpectedParameter>

  val targetSubstitutor: JvmSubstitutor
}

interface CreateConstructorRequest {
  val expectedParameters: List<ExpectedParameter>
}

interface ChangeParametersRequest {
  val method: PsiMethod?

  val expectedParameters: List<ExpectedParameter>
}
