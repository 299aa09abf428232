// Stand-in for the host's sessions of connected clients: each session is a holder of user data with a kind;
// the host's connection code, not rebuilt here, adds a session when a client joins.
package com.intellij.openapi.client

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.UserDataHolder
import com.intellij.openapi.util.UserDataHolderBase
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.CopyOnWriteArrayList

enum class ClientKind { CONTROLLER, GUEST, ALL }

interface ClientAppSession : UserDataHolder {
  val clientId: String
  val isController: Boolean
}

class ClientAppSessionImpl(override val clientId: String, override val isController: Boolean) : UserDataHolderBase(), ClientAppSession

class ClientSessionsManager {
  private val sessions = CopyOnWriteArrayList<ClientAppSession>()

  fun registerSession(lifetime: Lifetime, session: ClientAppSession) {
    sessions += session
    lifetime.onTermination { sessions -= session }
  }

  companion object {
    @JvmStatic
    fun getAppSessions(kind: ClientKind): List<ClientAppSession> =
      ApplicationManager.getApplication().getService(ClientSessionsManager::class.java).sessions.filter {
        kind == ClientKind.ALL || it.isController == (kind == ClientKind.CONTROLLER)
      }
  }
}
