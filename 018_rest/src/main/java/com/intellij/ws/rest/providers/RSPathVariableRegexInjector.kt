/*
 * Marks the value argument of the javax or jakarta Path annotation as a place for path-variable
 * regex injection. The pattern sits in a nested object, so it is built on first access and then
 * shared.
 */
package com.intellij.ws.rest.providers

import com.intellij.microservices.jvm.pathvars.PathVariableRegexInjector
import com.intellij.patterns.StandardPatterns
import com.intellij.patterns.uast.UExpressionPattern
import com.intellij.patterns.uast.UastPatterns
import com.intellij.ws.rest.constants.RSAnnotations

internal class RSPathVariableRegexInjector : PathVariableRegexInjector() {
  private object Holder {
    val PATTERN: UExpressionPattern<*, *> =
      UastPatterns.uExpression().annotationParam(StandardPatterns.string().oneOf(RSAnnotations.PATH.javax(), RSAnnotations.PATH.jakarta()), "value")
  }

  override val pattern: UExpressionPattern<*, *>
    get() = Holder.PATTERN
}
