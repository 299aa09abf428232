package com.intellij.platform.split.connection.network.quic

import com.intellij.platform.split.connection.K.ConnectionState
import com.intellij.platform.split.connection.K.z
import java.util.concurrent.BlockingDeque

/**
 * A byte-stream transport over QUIC: chunks put into [toSendQueue] are sent, followed by a `true` into
 * [wakeupQueue]; received chunks arrive in [receivedQueue]; [connected] tells the connection's state.
 */
abstract class QuicStreamTransport {
  abstract val name: String
  abstract val connected: z
  abstract val receivedQueue: BlockingDeque<ByteArray>
  abstract val toSendQueue: BlockingDeque<ByteArray>
  abstract val wakeupQueue: BlockingDeque<Boolean>

  /** The log line of a change of the connection's state. */
  protected fun K(prev: ConnectionState?, cur: ConnectionState): String = "$name: ${prev ?: "start"} -> $cur"
}
