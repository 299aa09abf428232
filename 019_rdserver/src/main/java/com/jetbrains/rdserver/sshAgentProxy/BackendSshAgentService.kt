package com.jetbrains.rdserver.sshAgentProxy

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.codeWithMe.model.RequestIdentitiesArg
import com.jetbrains.codeWithMe.model.SignRequestArg
import com.jetbrains.codeWithMe.model.SignRequestResult
import com.jetbrains.codeWithMe.model.SshAgentIdentity
import com.jetbrains.codeWithMe.model.sshAgentModel
import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SshAgentConnection
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rdserver.core.protocol
import kotlinx.coroutines.runBlocking

/**
 * Forwards a client's SSH agent to the backend (a per-client service): SSH clients on the backend reach it at the
 * forwarder's endpoint while the service lives.
 */
class BackendSshAgentService(private val session: ClientAppSession) : LifetimedService() {
  /**
   * Each call blocks its thread until the client answers. The requests end with the service's
   * lifetime.
   */
  private val connection = object : SshAgentConnection {
    override fun requestIdentities(arg: RequestIdentitiesArg): List<SshAgentIdentity> =
      runBlocking { session.protocol.sshAgentModel.requestIdentities.startSuspending(serviceLifetime, arg) }

    override fun sign(arg: SignRequestArg): SignRequestResult =
      runBlocking { session.protocol.sshAgentModel.sign.startSuspending(serviceLifetime, arg) }
  }

  /** Starts a forwarder at the endpoint [ipcKeyToReuse] if it is free, else at a new one; the endpoint is open then. */
  suspend fun startForwarder(ipcKeyToReuse: String?): SshAgentForwarder =
    SshAgentForwarder(serviceLifetime, connection, ipcKeyToReuse).also { it.start() }
}
