package com.jetbrains.rdserver.actions

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ide.model.ActionComponentRequest
import com.jetbrains.rd.util.lifetime.Lifetime

internal class BackendAsyncActionHostBindWithModelClosure5(private val host: BackendAsyncActionHost): suspend (Lifetime, ActionComponentRequest) -> BeControl {

  override suspend fun invoke(p1: Lifetime, p2: ActionComponentRequest): BeControl {
    ActionTimestampKey.isEnabled()

    try {
      return host.getComponent(p1, p2)
    }
    catch (t: IllegalStateException) {
      throw passThrough(t)
    }
  }

  private fun passThrough(e: IllegalStateException): IllegalStateException {
    return e
  }
}
