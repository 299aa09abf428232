package com.jetbrains.rdserver.lux.services

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.ide.model.LxPanel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter
import com.jetbrains.rdserver.lux.adapter.LuxGraphicsAdapter

/** A client that shows the backend's windows, while [lifetime] lives. */
class LuxHostConnection(val lifetime: Lifetime, val session: ClientAppSession) {
  /** Paints [adapter]'s window into [panel] of this client while [bindingLifetime] lives. */
  fun bindAdapter(bindingLifetime: LifetimeDefinition, adapter: LuxComponentAdapter, panel: LxPanel): LuxGraphicsAdapter =
    LuxGraphicsAdapter(this, panel, adapter).also { graphics -> bindingLifetime.onTermination { graphics.dispose() } }

  /**
   * Names the connection by the client's id alone.
   */
  override fun toString(): String = "LuxHostConnection(${session.clientId})"
}
