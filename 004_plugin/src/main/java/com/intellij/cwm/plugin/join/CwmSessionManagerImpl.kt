/*
 * Counts a project's guests and disconnects them: the limit check counts guest application
 * sessions that have a project session in the project, and disconnecting logs the reason and
 * disposes the session.
 */
package com.intellij.cwm.plugin.join

import com.intellij.cwm.plugin.common.connection.GuestTerminationReasonsData
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSession
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.registry.Registry

/** The guests' sessions of a project: at most as many as the registry key `cwm.concurrent.guests.limit` allows (no limit when unset). */
class CwmSessionManagerImpl : CwmSessionManager {
  /**
   * With the key set to 1, a single guest in the project already reaches the limit, because the
   * comparison is >=.
   */
  override fun isAtConcurrentGuestLimit(project: Project): Boolean =
    ClientSessionsManager.getAppSessions(ClientKind.GUEST).count { guest -> guest.projectSessions.any { it.project == project } } >=
    Registry.intValue("cwm.concurrent.guests.limit", Int.MAX_VALUE, 0, Int.MAX_VALUE)

  override fun disconnectClient(session: ClientSession, reason: GuestTerminationReasonsData) {
    Logger.getInstance(CwmSessionManagerImpl::class.java).info("Disconnecting $session: ${reason.message}")
    Disposer.dispose(session)
  }
}
