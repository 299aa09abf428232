// Stand-in for the host's logger shortcuts.
package com.intellij.openapi.diagnostic

inline fun <reified T : Any> logger(): Logger = Logger.getInstance(T::class.java)

fun Any.thisLogger(): Logger = Logger.getInstance(javaClass)

/** The logger of the calling file. */
fun fileLogger(): Logger =
  Logger.getInstance(StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).walk { it.skip(1).findFirst().get().declaringClass })
