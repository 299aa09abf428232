/*
 * Stores one integer id and, when run as a suspend function, expands that node through the
 * binding.
 */
package com.jetbrains.rdserver.projectView

import kotlinx.coroutines.CoroutineScope

internal class BackendProjectViewPaneBindingClosure2x1(private val binding: BackendProjectViewPaneBinding, private val id: Int) : suspend (CoroutineScope) -> Unit {
  /**
   * The scope argument is unused, so the call runs in whichever coroutine invokes it.
   */
  override suspend fun invoke(scope: CoroutineScope) {
    binding.expandByIdSuspending(id)
  }
}
