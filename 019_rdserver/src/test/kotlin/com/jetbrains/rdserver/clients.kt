package com.jetbrains.rdserver

import com.intellij.openapi.application.impl.ApplicationImpl
import com.intellij.openapi.client.ClientAppSessionImpl
import com.intellij.openapi.client.ClientSessionsManager
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.PROTOCOL_KEY

/** A client that joins as the host's connection would: a session with its protocol, registered until [lifetime] ends. */
fun ApplicationImpl.connectClient(clientId: String, isController: Boolean, lifetime: LifetimeDefinition = LifetimeDefinition()): ClientAppSessionImpl =
  ClientAppSessionImpl(clientId, isController).also { session ->
    session.putUserData(PROTOCOL_KEY, Protocol(clientId))
    // The session stays registered until [lifetime] ends; the default definition is never
    // terminated here.
    getService(ClientSessionsManager::class.java).registerSession(lifetime, session)
  }
