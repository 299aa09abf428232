package com.jetbrains.rdserver.undo

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rdserver.requests.getEngine

/** Opens a session of this client's patch engine named [requestId] and runs [block] in it. */
suspend fun ClientAppSession.undoSessionStart(requestId: String, block: (ClientAppSession) -> Unit) {
  // [block] runs only after the engine's session has started; if starting fails, [block] is
  // skipped.
  getEngine().startSession(requestId)
  block(this)
}
