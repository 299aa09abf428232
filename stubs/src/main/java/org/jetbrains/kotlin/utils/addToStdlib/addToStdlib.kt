// Stand-in for the Kotlin compiler's collection helpers.
package org.jetbrains.kotlin.utils.addToStdlib

inline fun <reified T> Sequence<*>.firstIsInstanceOrNull(): T? = firstOrNull { it is T } as T?
