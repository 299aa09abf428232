/*
 * Captures a host and a request as a suspend function object that, when invoked, runs the host's
 * child lookup for that request.
 */
package com.jetbrains.rdserver.actions

import com.jetbrains.rd.ide.model.ActionRegistrationModel
import com.jetbrains.rd.ide.model.AsyncActionUpdateRequest
import kotlinx.coroutines.CoroutineScope

internal class BackendAsyncActionHostBindWithModelClosure1x1(
  private val host: BackendAsyncActionHost,
  private val request: AsyncActionUpdateRequest,
) : suspend (CoroutineScope) -> List<ActionRegistrationModel> {

  /**
   * The scope argument is ignored, and every call reuses the request stored at construction.
   */
  override suspend operator fun invoke(scope: CoroutineScope): List<ActionRegistrationModel> {
    return host.getChildren(request)
  }
}
