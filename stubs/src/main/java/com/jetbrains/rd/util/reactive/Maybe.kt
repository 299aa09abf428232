// Stand-in for the maker's rd optional value: a value or none.
package com.jetbrains.rd.util.reactive

sealed class Maybe<out T> {
  object None : Maybe<Nothing>()

  data class Just<out T>(val value: T) : Maybe<T>()

  val asNullable: T?
    get() = (this as? Just<T>)?.value
}
