// Stand-in for the host's port-forwarding suggestions (a port that opened on the backend, offered to a client), the
// data id they are handed to actions under, and the outcomes of checking a port to forward.
package com.jetbrains.rd.platform.codeWithMe.portForwarding

import com.intellij.openapi.actionSystem.DataKey
import java.util.UUID

class Suggestion(val id: UUID, val suggestedHostPort: Int)

object PortForwardingDataKeys {
  @JvmField
  val SUGGESTION: DataKey<Suggestion> = DataKey.create("PortForwardingSuggestion")
}

sealed class PortForwardingResult {
  data class PortOutOfValidRange(val port: Int, val validRange: IntRange) : PortForwardingResult()
  data class PortAlreadyForwarded(val port: Int) : PortForwardingResult()
  data class CyclicForwardingError(val port: Int) : PortForwardingResult()
}
