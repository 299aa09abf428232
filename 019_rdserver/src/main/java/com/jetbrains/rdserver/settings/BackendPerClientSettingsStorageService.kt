package com.jetbrains.rdserver.settings

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.platform.util.idea.LifetimedService
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch

/**
 * Keeps a client's own settings (a per-client service); [endpointConnected] completes once the client reports one
 * of its projects ready.
 */
class BackendPerClientSettingsStorageService(val appSession: ClientAppSession) : LifetimedService() {
  val endpointConnected: CompletableDeferred<Unit> = CompletableDeferred()

  init {
    for (projectSession in appSession.projectSessions) {
      // One task per project session present when the service is created.
      serviceLifetime.coroutineScope.launch(block = BackendPerClientSettingsStorageServiceClosure2(projectSession.project, this))
    }
  }
}
