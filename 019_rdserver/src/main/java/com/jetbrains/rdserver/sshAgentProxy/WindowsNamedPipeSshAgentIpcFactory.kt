/*
 * Creates agent endpoints as Windows named pipes through kernel32 calls made with JNA. Open only
 * marks the endpoint usable; each accept creates one pipe instance, waits for a client to connect
 * and wraps the handle in streams that read and write through ReadFile and WriteFile. Close clears
 * the flag and connects once itself, so that an accept waiting in ConnectNamedPipe returns and
 * then throws ClosedChannelException.
 */
package com.jetbrains.rdserver.sshAgentProxy

import com.jetbrains.codeWithMe.model.SshRequesterProcessInfo
import com.sun.jna.Native
import com.sun.jna.Pointer
import com.sun.jna.ptr.IntByReference
import com.sun.jna.win32.StdCallLibrary
import com.sun.jna.win32.W32APIOptions
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.io.RandomAccessFile
import java.nio.channels.ClosedChannelException
import java.util.UUID

/** Agent endpoints as Windows named pipes; a key is the pipe's name. */
class WindowsNamedPipeSshAgentIpcFactory : SshAgentIpcFactory {
  override fun exists(key: String): Boolean = File(key).exists()

  /**
   * A name in the local named-pipe namespace with eight characters of a random UUID.
   */
  override fun generateKey(): String = "\\\\.\\pipe\\ssh-agent-${UUID.randomUUID().toString().take(8)}"

  override fun create(key: String): SshAgentIpc = WindowsNamedPipeAgentIpc(key)
}

@Suppress("FunctionName")
private interface Kernel32 : StdCallLibrary {
  fun CreateNamedPipe(name: String, openMode: Int, pipeMode: Int, maxInstances: Int, outBufferSize: Int, inBufferSize: Int,
                      defaultTimeOut: Int, securityAttributes: Pointer?): Pointer?

  fun ConnectNamedPipe(pipe: Pointer, overlapped: Pointer?): Boolean
  fun DisconnectNamedPipe(pipe: Pointer): Boolean
  fun ReadFile(file: Pointer, buffer: ByteArray, toRead: Int, read: IntByReference, overlapped: Pointer?): Boolean
  fun WriteFile(file: Pointer, buffer: ByteArray, toWrite: Int, written: IntByReference, overlapped: Pointer?): Boolean
  fun FlushFileBuffers(file: Pointer): Boolean
  fun CloseHandle(handle: Pointer): Boolean

  companion object {
    /**
     * Loaded lazily, so kernel32 is only loaded at the first accept.
     */
    val INSTANCE: Kernel32 by lazy { Native.load("kernel32", Kernel32::class.java, W32APIOptions.UNICODE_OPTIONS) }
    /**
     * Win32 constants passed to CreateNamedPipe.
     */
    const val PIPE_ACCESS_DUPLEX = 3
    const val PIPE_TYPE_BYTE_WAIT = 0
    const val PIPE_UNLIMITED_INSTANCES = 255
  }
}

private class WindowsNamedPipeAgentIpc(override val key: String) : SshAgentIpc {
  @Volatile
  private var open = false

  override val isOpen: Boolean
    get() = open

  override val requesterProcessInfo: SshRequesterProcessInfo?
    get() = null

  /**
   * No pipe exists yet; each accept creates its own instance.
   */
  override fun open() {
    open = true
  }

  /** A new instance of the pipe, once an SSH client connects to it. */
  override fun accept(): SshAgentIpc.Streams {
    if (!open) throw ClosedChannelException()
    val kernel = Kernel32.INSTANCE
    // A new instance per accept, with 4096-byte buffers in each direction, so several SSH clients
    // can be connected at once; a null handle becomes ClosedChannelException.
    val pipe = kernel.CreateNamedPipe(key, Kernel32.PIPE_ACCESS_DUPLEX, Kernel32.PIPE_TYPE_BYTE_WAIT, Kernel32.PIPE_UNLIMITED_INSTANCES,
                                      4096, 4096, 0, null) ?: throw ClosedChannelException()
    // Blocks until an SSH client connects, or until close connects to wake it.
    kernel.ConnectNamedPipe(pipe, null)
    // The connection that close makes to wake this call is dropped here instead of being returned.
    if (!open) {
      kernel.CloseHandle(pipe)
      throw ClosedChannelException()
    }
    val input = object : InputStream() {
      // Masks the byte to 0..255, so a 0xFF byte is not read as end of stream.
      override fun read(): Int = ByteArray(1).let { if (read(it, 0, 1) < 0) -1 else it[0].toInt() and 0xff }

      override fun read(b: ByteArray, off: Int, len: Int): Int {
        val buffer = ByteArray(len)
        val read = IntByReference()
        // A failed read or one of zero bytes ends the stream.
        if (!kernel.ReadFile(pipe, buffer, len, read, null) || read.value == 0) return -1
        buffer.copyInto(b, off, 0, read.value)
        return read.value
      }
    }
    val output = object : OutputStream() {
      override fun write(b: Int) = write(byteArrayOf(b.toByte()), 0, 1)

      override fun write(b: ByteArray, off: Int, len: Int) {
        // Writes a copy of the range, since WriteFile takes the array from its start.
        kernel.WriteFile(pipe, b.copyOfRange(off, off + len), len, IntByReference(), null)
      }

      override fun flush() {
        kernel.FlushFileBuffers(pipe)
      }
    }
    // Closing the streams disconnects the client and frees this instance's handle.
    return SshAgentIpc.Streams(input, output) {
      kernel.DisconnectNamedPipe(pipe)
      kernel.CloseHandle(pipe)
    }
  }

  override fun close() {
    // Cleared before connecting, so the waiting accept sees the endpoint closed.
    open = false
    // Connect once as a client so that a pending ConnectNamedPipe returns.
    runCatching { RandomAccessFile(key, "rw").close() }
  }

  /**
   * A named pipe leaves no file behind to delete.
   */
  override fun cleanup() {
  }
}
