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

/** Resolves the hidden static calls of the remote Settings host; it holds no map either. */
object MethodResolver {
  @JvmStatic
  fun arguments(vararg arguments: Any?): Array<Any?> = ReflectiveCalls.packArguments(*arguments)

  @JvmStatic
  fun resolve(id: Long, key: Long): Method = ReflectiveCalls.lookupMethod(id, key)
}

/** Resolves the hidden static calls of the component converters; it holds no map either. */
object MethodLookup {
  @JvmStatic
  fun arguments(vararg arguments: Any?): Array<Any?> = ReflectiveCalls.packArguments(*arguments)

  @JvmStatic
  fun resolve(id: Long, key: Long): Method = ReflectiveCalls.lookupMethod(id, key)
}
