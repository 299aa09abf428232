/*
 * Suspend function object that answers an action component request by delegating to the host's
 * getComponent with the same lifetime and returning its BeControl.
 */
package com.jetbrains.rdserver.actions

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ide.model.ActionComponentRequest
import com.jetbrains.rd.util.lifetime.Lifetime

internal class BackendAsyncActionHostBindWithModelClosure5(private val host: BackendAsyncActionHost): suspend (Lifetime, ActionComponentRequest) -> BeControl {

  override suspend fun invoke(lifetime: Lifetime, request: ActionComponentRequest): BeControl {
    ActionTimestampKey.isEnabled()

    try {
      return host.getComponent(lifetime, request)
    }
    catch (t: IllegalStateException) {
      // passThrough returns its argument, so callers receive the original IllegalStateException
      // object.
      throw passThrough(t)
    }
  }

  private fun passThrough(e: IllegalStateException): IllegalStateException {
    return e
  }
}
