// Stand-in for the maker's rd task result: the answer of a call, its cancellation or its failure.
package com.jetbrains.rd.framework

sealed class RdTaskResult<out T> {
  class Success<out T>(val value: T) : RdTaskResult<T>()

  class Cancelled<out T> : RdTaskResult<T>()

  class Fault<out T>(val error: Throwable) : RdTaskResult<T>()
}
