// Stand-in for the host's pointer: a handle that gives its target back, or null once the target is gone.
package com.intellij.model

interface Pointer<out T> {
  fun dereference(): T?
}
