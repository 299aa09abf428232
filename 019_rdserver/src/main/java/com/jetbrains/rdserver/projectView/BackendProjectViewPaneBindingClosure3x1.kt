/*
 * Stores a string path and, when run as a suspend function, asks the binding to expand it and
 * returns the binding's integer result.
 */
package com.jetbrains.rdserver.projectView

import kotlinx.coroutines.CoroutineScope

internal class BackendProjectViewPaneBindingClosure3x1(private val binding: BackendProjectViewPaneBinding, private val path: String) : suspend (CoroutineScope) -> Int {
  override suspend fun invoke(scope: CoroutineScope): Int {
    // The scope argument is ignored.
    return binding.expandByPathSuspending(path)
  }
}
