// Stand-in for the host's pointer to a UAST element: the element of its source while that is valid.
package com.intellij.uast

import org.jetbrains.uast.UElement
import org.jetbrains.uast.toUElementOfExpectedTypes

class UastSmartPointer<T : UElement>(element: T, private val type: Class<T>) {
  private val source = element.sourcePsi

  val element: T? get() = source?.takeIf { it.isValid }.toUElementOfExpectedTypes(type)
}

inline fun <reified T : UElement> UElement.createUastSmartPointer(): UastSmartPointer<T> = UastSmartPointer(this as T, T::class.java)
