/*
 * Describes a method to create through the JVM create-method actions. Name, modifiers, annotations
 * and substitutor are passed in. It always has one expected return type, no parameters, and
 * validity that is always true.
 */
package com.intellij.spring.model.actions.generate.generators

import com.intellij.lang.jvm.JvmModifier
import com.intellij.lang.jvm.actions.AnnotationRequest
import com.intellij.lang.jvm.actions.CreateMethodRequest
import com.intellij.lang.jvm.actions.ExpectedParameter
import com.intellij.lang.jvm.actions.ExpectedType
import com.intellij.lang.jvm.types.JvmSubstitutor

/** A request to create a method [methodName] with no parameters, the modifiers, return type and annotations given. */
class AnnotatedMethodRequest(
  override val methodName: String,
  override val modifiers: Collection<JvmModifier>,
  returnType: ExpectedType,
  override val annotations: Collection<AnnotationRequest>,
  override val targetSubstitutor: JvmSubstitutor,
  private val isAbstract: Boolean,
) : CreateMethodRequest {
  override val isValid: Boolean get() = true
  /**
   * The single return type is wrapped in a one-element list, the form CreateMethodRequest takes.
   */
  override val returnType: List<ExpectedType> = listOf(returnType)
  /**
   * Always empty, so the created method has no parameters.
   */
  override val expectedParameters: List<ExpectedParameter> get() = emptyList()
}
