package com.intellij.reactivestreams.uast.ex

import org.jetbrains.uast.UExpression

/**
 * A function passed to an operator: a lambda (method references are not rewritten).
 */
class UFunctionalObject<T : UExpression>(val expression: T)
