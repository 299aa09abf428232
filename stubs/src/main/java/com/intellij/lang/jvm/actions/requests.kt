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

  val attributes: List<AnnotationAttributeRequest>
    get() = emptyList()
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

/** The expected type with its nullability ([createExpectedKotlinType]: as Kotlin would write it). */
class ExpectedTypeWithNullability(override val theType: PsiType, val nullability: com.intellij.codeInsight.Nullability) : ExpectedType {
  companion object {
    @JvmStatic
    fun createExpectedKotlinType(type: PsiType, nullability: com.intellij.codeInsight.Nullability): ExpectedTypeWithNullability =
      ExpectedTypeWithNullability(type, nullability)
  }
}

/** An attribute of a requested annotation: its name and the text of its value. */
class AnnotationAttributeRequest(val name: String, val valueText: String)
