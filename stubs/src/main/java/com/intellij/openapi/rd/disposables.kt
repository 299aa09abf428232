// Stand-in for the host's bridge from rd lifetimes to disposables: a disposable released when the lifetime ends.
package com.intellij.openapi.rd

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.util.lifetime.Lifetime

fun Lifetime.createNestedDisposable(): Disposable = Disposable {}.also { disposable ->
  onTermination { Disposer.dispose(disposable) }
}
