package com.intellij.cwm.plugin.following

import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientSessionsManager
import com.jetbrains.codeWithMe.model.RdUserId
import com.jetbrains.codeWithMe.model.userModel
import com.jetbrains.rdserver.core.PROJECT_PROTOCOL_KEY

/** Who follows the user of a client in a project (a per-client service): the clients whose user model follows that user. */
class ClientFollowMeManager(private val session: ClientProjectSession) {
  /**
   * Scans every application session on each call and returns a new list.
   */
  fun getFollowerSessions(): Collection<ClientProjectSession> =
    ClientSessionsManager.getAppSessions(ClientKind.ALL).flatMap { it.projectSessions }.filter {
      // Sessions without a protocol never match; only sessions of the same project count.
      it.project == session.project && it.getUserData(PROJECT_PROTOCOL_KEY)?.userModel?.follow?.value == RdUserId(session.clientId)
    }

  companion object {
    fun getInstance(session: ClientProjectSession): ClientFollowMeManager = session.getService(ClientFollowMeManager::class.java)
  }
}
