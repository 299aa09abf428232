package com.jetbrains.rdserver.permissions

import com.intellij.openapi.client.ClientProjectSession

/** What a client may do in a project: the controlling client may write files, guests may not (a per-client service). */
class ClientPermissionManager(private val session: ClientProjectSession) {
  /**
   * Decided by the app session, so a controller may write in every project it has.
   */
  fun hasFileWriteAccess(): Boolean = session.appSession.isController

  companion object {
    fun getInstance(session: ClientProjectSession): ClientPermissionManager = session.getService(ClientPermissionManager::class.java)
  }
}
