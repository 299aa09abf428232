// Stand-in for the frontend's project session: the protocol that connects a project to its backend. The host's
// connection code, not rebuilt here, joins that protocol to a backend; until then the models' handlers are unset.
package com.jetbrains.rdclient.client

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.Protocol

class FrontendProjectSession(val project: Project, val protocol: IProtocol)

private val SESSION_KEY = Key.create<FrontendProjectSession>("frontend project session")

fun Project.getFrontendProjectSession(): FrontendProjectSession = synchronized(this) {
  getUserData(SESSION_KEY) ?: FrontendProjectSession(this, Protocol(name)).also { putUserData(SESSION_KEY, it) }
}

fun FrontendProjectSession.getProtocolModel(): IProtocol = protocol
