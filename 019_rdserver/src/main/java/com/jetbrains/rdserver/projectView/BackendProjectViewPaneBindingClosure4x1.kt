/*
 * Stores an RdFileId and, when run as a suspend function, expands that file through the binding
 * and returns the binding's integer result unchanged.
 */
package com.jetbrains.rdserver.projectView

import com.jetbrains.rd.ide.model.RdFileId

import kotlinx.coroutines.CoroutineScope

internal class BackendProjectViewPaneBindingClosure4x1(private val binding: BackendProjectViewPaneBinding, private val path: RdFileId) : suspend (CoroutineScope) -> Int {
  /**
   * The scope argument plays no part.
   */
  override suspend fun invoke(scope: CoroutineScope): Int {
    return binding.expandByIdSuspending(path)
  }
}
