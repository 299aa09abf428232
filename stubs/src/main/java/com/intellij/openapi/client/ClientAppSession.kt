// Stand-in for the host's sessions of connected clients: each session is a container of the services the
// descriptors declare per client, with the client's projects; the host's connection code, not rebuilt here, adds a
// session when a client joins.
package com.intellij.openapi.client

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.impl.ApplicationImpl
import com.intellij.openapi.components.ComponentManagerEx
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.serviceContainer.ComponentManagerImpl
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.CopyOnWriteArrayList

/** CONTROLLER: the client that controls the host; GUEST: the others; REMOTE and ALL: every client. */
enum class ClientKind { CONTROLLER, GUEST, ALL, REMOTE }

/** A session of a client: of the whole application or of one of its projects. */
interface ClientSession : ComponentManagerEx

interface ClientAppSession : ClientSession {
  val clientId: String
  val isController: Boolean
  val projectSessions: List<ClientProjectSession>
}

interface ClientProjectSession : ClientSession {
  val project: Project
  val appSession: ClientAppSession
  val clientId: String
    get() = appSession.clientId

  /** Whether this is the session of the host's own user. */
  val isLocal: Boolean
    get() = clientId == ClientId.localId.value
}

class ClientAppSessionImpl(override val clientId: String, override val isController: Boolean) : ComponentManagerImpl(), ClientAppSession {
  private val app get() = ApplicationImpl.getInstance()
  override val projectSessions = CopyOnWriteArrayList<ClientProjectSession>()
  override val serviceDeclarations: Map<String, String> get() = app.descriptors.clientApplicationServices
  override val listenerDeclarations: Map<String, List<String>> get() = emptyMap()
  override val serviceLevel: Service.Level get() = Service.Level.APP
  override val classLoader: ClassLoader get() = app.classLoader

  /** The client opens [project]; its session of the project ends with the project or this session. */
  fun openProject(project: Project): ClientProjectSession =
    ClientProjectSessionImpl(project, this).also { session ->
      projectSessions += session
      Disposer.register(this, session)
      Disposer.register(project, session)
    }

  override fun dispose() {
    super.dispose()
    projectSessions.clear()
  }

  override fun toString(): String = "ClientAppSession($clientId)"
}

class ClientProjectSessionImpl(override val project: Project, override val appSession: ClientAppSessionImpl) : ComponentManagerImpl(), ClientProjectSession {
  private val app get() = ApplicationImpl.getInstance()
  override val serviceDeclarations: Map<String, String> get() = app.descriptors.clientProjectServices
  override val listenerDeclarations: Map<String, List<String>> get() = emptyMap()
  override val serviceLevel: Service.Level get() = Service.Level.PROJECT
  override val classLoader: ClassLoader get() = app.classLoader

  override fun dispose() {
    super.dispose()
    appSession.projectSessions -= this
  }

  override fun toString(): String = "ClientProjectSession($clientId, ${project.name})"
}

class ClientSessionsManager {
  private val sessions = CopyOnWriteArrayList<ClientAppSession>()

  fun registerSession(lifetime: Lifetime, session: ClientAppSession) {
    sessions += session
    lifetime.onTermination {
      sessions -= session
      Disposer.dispose(session)
    }
  }

  companion object {
    /** The session of the client [clientId], if it is connected. */
    @JvmStatic
    fun getAppSession(clientId: ClientId): ClientAppSession? = getAppSessions(ClientKind.ALL).firstOrNull { it.clientId == clientId.value }

    @JvmStatic
    fun getAppSessions(kind: ClientKind): List<ClientAppSession> =
      ApplicationManager.getApplication().getService(ClientSessionsManager::class.java).sessions.filter {
        // REMOTE keeps every session here, the local one too, as ALL does; the platform's REMOTE
        // leaves out the local session.
        kind == ClientKind.ALL || kind == ClientKind.REMOTE || it.isController == (kind == ClientKind.CONTROLLER)
      }
  }
}

object ClientSessionsUtil {
  /** The session in [project] of the client that the current code runs for. */
  @JvmStatic
  fun getCurrentSession(project: Project): ClientProjectSession =
    ClientSessionsManager.getAppSession(ClientId.current)?.projectSessions?.firstOrNull { it.project == project } ?: error("${ClientId.current} has no session of ${project.name}")

  @JvmStatic
  fun forEachSession(application: com.intellij.openapi.application.Application, kind: ClientKind, action: (ClientAppSession) -> Unit) {
    ClientSessionsManager.getAppSessions(kind).forEach(action)
  }
}
