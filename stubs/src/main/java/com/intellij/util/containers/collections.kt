// Stand-in for the host's collection extensions.
package com.intellij.util.containers

fun <T : Any> MutableCollection<T>.addIfNotNull(element: T?) {
  if (element != null) add(element)
}
