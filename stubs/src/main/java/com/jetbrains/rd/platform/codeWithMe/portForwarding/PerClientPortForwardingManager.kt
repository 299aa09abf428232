// Stand-in for the host's per-client port forwarding: the client's forwarded ports and their listeners;
// the sockets that carry the traffic are the host's connection code, not rebuilt here.
package com.jetbrains.rd.platform.codeWithMe.portForwarding

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.util.Key
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.CopyOnWriteArrayList

class PerClientPortForwardingManager(private val session: ClientAppSession) {
  private val forwarded = CopyOnWriteArrayList<ForwardedPort>()
  private val listeners = CopyOnWriteArrayList<PerClientPortListener>()

  val ports: List<ForwardedPort>
    get() = forwarded.toList()

  /** Forwards [port] for the client; the listeners hear of it. */
  fun forwardPort(port: ForwardedPort) {
    forwarded += port
    listeners.forEach { it.portAdded(session, port) }
  }

  fun addListener(lifetime: Lifetime, listener: PerClientPortListener) {
    listeners += listener
    lifetime.onTermination { listeners -= listener }
  }

  companion object {
    private val KEY = Key.create<PerClientPortForwardingManager>("PerClientPortForwardingManager")

    @JvmStatic
    fun getInstance(session: ClientAppSession): PerClientPortForwardingManager = synchronized(session) {
      session.getUserData(KEY) ?: PerClientPortForwardingManager(session).also { session.putUserData(KEY, it) }
    }
  }
}
