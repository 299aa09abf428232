// Stand-in for the host's bridges between rd lifetimes and disposables: a disposable released when a lifetime ends, a
// lifetime that ends when a disposable is disposed.
package com.intellij.openapi.rd

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

fun Lifetime.createNestedDisposable(): Disposable = Disposable {}.also { disposable ->
  onTermination { Disposer.dispose(disposable) }
}

/** A lifetime that ends when this disposable is disposed. */
fun Disposable.defineNestedLifetime(): LifetimeDefinition {
  val definition = LifetimeDefinition()
  Disposer.register(this) { definition.terminate() }
  return definition
}
