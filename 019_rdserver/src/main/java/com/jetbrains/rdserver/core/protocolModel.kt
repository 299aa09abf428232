package com.jetbrains.rdserver.core

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.util.Key
import com.jetbrains.rd.framework.IProtocol

/** Where the connection of a client keeps the protocol it serves one of its projects over. */
val PROJECT_PROTOCOL_KEY: Key<IProtocol> = Key.create("rdserver.project.protocol")

/**
 * Throws IllegalStateException when no protocol was stored under PROJECT_PROTOCOL_KEY for this
 * session.
 */
val ClientProjectSession.protocolModel: IProtocol
  get() = getUserData(PROJECT_PROTOCOL_KEY) ?: error("Project session ${project.name} of $clientId has no protocol")
