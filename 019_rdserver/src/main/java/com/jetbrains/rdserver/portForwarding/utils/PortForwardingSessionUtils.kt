package com.jetbrains.rdserver.portForwarding.utils

import com.jetbrains.rd.platform.codeWithMe.portForwarding.Suggestion
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Shared by all clients; the concurrent map lets them add at the same time.
 */
object PortForwardingSessionUtils {
  /** The port-forwarding suggestions offered to clients, by suggestion id. */
  val sessionsMap: MutableMap<UUID, Suggestion> = ConcurrentHashMap()
}
