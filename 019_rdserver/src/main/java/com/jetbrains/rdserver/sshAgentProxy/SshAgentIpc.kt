package com.jetbrains.rdserver.sshAgentProxy

import com.jetbrains.codeWithMe.model.SshRequesterProcessInfo
import java.io.Closeable
import java.io.InputStream
import java.io.OutputStream

/** The local endpoint that SSH clients on the backend reach the forwarded agent at, named by [key]. */
interface SshAgentIpc : Closeable {
  /** The streams of one connected SSH client; closing them ends the connection. */
  class Streams(val inputStream: InputStream, val outputStream: OutputStream, private val onClose: () -> Unit) : Closeable {
    /**
     * Closing runs only onClose; releasing the streams is left to it.
     */
    override fun close() = onClose()
  }

  /**
   * The endpoint's name, which is what exists and create of a factory take.
   */
  val key: String
  val isOpen: Boolean

  /** The process of the SSH client that is connected, when the endpoint can tell. */
  val requesterProcessInfo: SshRequesterProcessInfo?

  fun open()

  /** Waits for the next SSH client; throws ClosedChannelException once the endpoint is closed. */
  fun accept(): Streams

  /** Removes what the endpoint left behind. */
  fun cleanup()
}

/**
 * Makes the endpoints of one platform. exists tells whether a key is taken; generateKey gives a
 * fresh one.
 */
interface SshAgentIpcFactory {
  fun exists(key: String): Boolean
  fun generateKey(): String
  fun create(key: String): SshAgentIpc
}
