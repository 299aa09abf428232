// Stand-in for the host's string whose parts may be unknown at analysis time; here every part is known text.
package com.intellij.psi.util

class PartiallyKnownString(val segments: List<String>) {
  constructor(string: String) : this(if (string.isEmpty()) emptyList() else listOf(string))

  /** The whole text. */
  val valueIfKnown: String
    get() = segments.joinToString("")

  override fun toString(): String = valueIfKnown
}
