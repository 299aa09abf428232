package com.jetbrains.rdserver.core

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.util.Key
import com.jetbrains.rd.framework.IProtocol

/** Where the connection of a client keeps the protocol it serves the session over. */
val PROTOCOL_KEY: Key<IProtocol> = Key.create("rdserver.session.protocol")

/**
 * Throws when the session's connection has stored no protocol under PROTOCOL_KEY.
 */
val ClientAppSession.protocol: IProtocol
  get() = getUserData(PROTOCOL_KEY) ?: error("Session $clientId has no protocol")
