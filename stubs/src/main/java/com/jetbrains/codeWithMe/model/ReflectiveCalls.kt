// Stand-in for the maker's runtime of hidden calls: it holds no map from call ids to methods, so every lookup fails.
package com.jetbrains.codeWithMe.model

import java.lang.reflect.Method

object ReflectiveCalls {
  @JvmStatic
  fun packArguments(vararg arguments: Any?): Array<Any?> = arrayOf(*arguments)

  @JvmStatic
  fun lookupMethod(id: Long, key: Long): Method = throw NoSuchMethodException("No method is known for call id $id")

  @JvmStatic
  fun resolveMethod(id: Long, key: Long): Method = lookupMethod(id, key)
}
