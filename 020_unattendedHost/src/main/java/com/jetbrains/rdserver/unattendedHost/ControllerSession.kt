package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.application.Application
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSessionsManager

/** The session of the client that controls this host. */
@Suppress("UnusedReceiverParameter")
fun Application.getControllerSession(): ClientAppSession =
    ClientSessionsManager.getAppSessions(ClientKind.CONTROLLER).firstOrNull() ?: error("No client controls this host")
