package com.jetbrains.rdserver.options

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.platform.util.idea.LifetimedService

/** Serves a client's Settings dialog: the backend's pages and those of each of its projects (a per-client service). */
class BackendRemoteSettingsService(session: ClientAppSession) : LifetimedService() {
  init {
    BackendRemoteSettingsHost(serviceLifetime, null, session).bind()
    // Only the project sessions present at creation get a host; every host ends with the service.
    for (projectSession in session.projectSessions) {
      BackendRemoteSettingsHost(serviceLifetime, projectSession.project, session).bind()
    }
  }
}
