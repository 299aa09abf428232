// Stand-in for the host's lazy values: computed once, the first value published wins.
package com.intellij.util

fun <T> lazyPub(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.PUBLICATION, initializer)
