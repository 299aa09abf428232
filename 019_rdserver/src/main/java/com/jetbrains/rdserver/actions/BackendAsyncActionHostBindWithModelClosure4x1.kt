/*
 * Captures a host and a rearrange request as a suspend function object that returns the host's
 * rearrangeActions response, the same type the expand closure yields.
 */
package com.jetbrains.rdserver.actions

import com.jetbrains.rd.ide.model.AsyncActionGroupExpandResponse
import com.jetbrains.rd.ide.model.AsyncActionRearrangeRequest
import kotlinx.coroutines.CoroutineScope

internal class BackendAsyncActionHostBindWithModelClosure4x1(
  private val host: BackendAsyncActionHost,
  private val request: AsyncActionRearrangeRequest,
) : suspend (CoroutineScope) -> AsyncActionGroupExpandResponse {

  /**
   * The scope is ignored, and only the stored rearrange request reaches the host.
   */
  override suspend operator fun invoke(scope: CoroutineScope): AsyncActionGroupExpandResponse {
    return host.rearrangeActions(request)
  }
}
