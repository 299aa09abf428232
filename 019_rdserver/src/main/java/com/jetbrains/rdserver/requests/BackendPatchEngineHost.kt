package com.jetbrains.rdserver.requests

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.command.undo.UndoManager
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.RdAbstractUndoRequest
import com.jetbrains.rd.ide.requests.RdPatchEngine
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rdserver.undo.BackendUndoManager
import kotlinx.coroutines.CoroutineScope

/** The request a client sent, as the backend runs it. */
class RequestExecutionContext(val appSession: ClientAppSession)

/**
 * A client's patch engine, which collects the changes the backend sends it, and the handler of the client's undo
 * requests (a per-client service).
 */
class BackendPatchEngineHost(private val session: ClientAppSession) : LifetimedService() {
  val engine = RdPatchEngine()

  val scope: CoroutineScope
    get() = serviceLifetime.coroutineScope

  /** Runs the client's undo [request] in [project], its changes going to a new session of the engine. */
  fun handleUndoRequest(project: Project, requestId: String, request: RdAbstractUndoRequest) {
    // Throws ClassCastException when the project's undo manager is not a BackendUndoManager.
    val undoManager = UndoManager.getInstance(project) as BackendUndoManager
    // The engine session opens before the undo manager is told and closes after it, in finally, so
    // a failing request still ends both.
    engine.startSession(requestId)
    undoManager.frontendRequestExecutionStarted()
    try {
      undoManager.handleFrontendRequest(RequestExecutionContext(session), engine.currentChangeScope, request)
    }
    finally {
      undoManager.frontendRequestExecutionFinished()
      engine.closeCurrentSession(requestId)
    }
  }

  companion object {
    fun getInstance(session: ClientAppSession): BackendPatchEngineHost = session.getService(BackendPatchEngineHost::class.java)
  }
}

fun ClientAppSession.getEngine(): RdPatchEngine = BackendPatchEngineHost.getInstance(this).engine
