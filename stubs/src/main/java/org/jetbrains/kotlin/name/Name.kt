// Stand-in for the Kotlin compiler's name of a declaration.
package org.jetbrains.kotlin.name

/**
 * No equals or hashCode: two Names of one text are unequal here, unlike the compiler's Name.
 */
class Name private constructor(private val name: String) {
  fun asString(): String = name

  override fun toString(): String = name

  companion object {
    fun identifier(name: String): Name = Name(name)
  }
}
