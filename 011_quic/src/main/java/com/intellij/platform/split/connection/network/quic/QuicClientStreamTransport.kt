/*
 * Runs a QUIC client connection to one peer through the native quiche library, on its own daemon
 * thread. The constructor registers socket callbacks that queue the peer's datagrams, creates the
 * native connection and starts the thread; lifetime termination joins that thread. Each loop pass
 * waits on wakeupQueue for at most quiche's timeout, feeds queued datagrams to quiche, advances
 * myConnectionState, copies stream data into receivedQueue, writes toSendQueue into one fixed
 * stream and flushes outgoing packets to the socket. After creation, the native connection is used
 * only by that thread, which frees it when the loop ends. Log texts come from a table the
 * companion decodes on first use.
 */
package com.intellij.platform.split.connection.network.quic

import com.intellij.openapi.diagnostic.Logger
import com.intellij.platform.split.connection.K.J
import com.intellij.platform.split.connection.K.W
import com.intellij.platform.split.connection.K.o
import com.intellij.platform.split.connection.K.q
import com.intellij.platform.split.connection.K.z
import com.intellij.platform.split.connection.network.IDatagramSocketWrapper
import com.jetbrains.quiche.stubs.quiche_recv_info
import com.jetbrains.quiche.stubs.quiche_send_info
import com.jetbrains.rd.platform.codeWithMe.util.ThreadUtil
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rd.util.reactive.adviseWithPrev
import com.jetbrains.rd.util.string.printToString
import com.ochafik.lang.jnaerator.runtime.NativeSize
import com.sun.jna.Memory
import com.sun.jna.Pointer
import com.sun.jna.ptr.LongByReference
import com.sun.jna.ptr.PointerByReference
import java.io.IOException
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.time.Duration
import java.util.concurrent.BlockingDeque
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlin.random.Random

private val logger = Logger.getInstance(QuicClientStreamTransport::class.java)

class QuicClientStreamTransport(
  private val lifetime: Lifetime,
  private val localSocket: IDatagramSocketWrapper,
  private val peer: InetSocketAddress,
  private val hostName: String,
  private val idleTimeout: Duration,
) : QuicStreamTransport() {

  // Built as a decoded prefix followed by the peer address, and prepended to most log lines so
  // messages from several transports can be told apart.
  override val name : String = decodeString(-1167309420 - 11008, 1167309420 - 2582, 121391788357220L.toInt()) + peer

  private val myConnectionState = z()
  override val connected: z
    get() = myConnectionState

  // Filled by the socket callback on the socket's thread and drained only by the QUIC thread,
  // which makes this queue the hand-off point between the two.
  private val socketReceivedDatagrams: LinkedBlockingQueue<Pair<InetSocketAddress, ByteArray>> = LinkedBlockingQueue()

  override val receivedQueue: BlockingDeque<ByteArray> = LinkedBlockingDeque()
  override val toSendQueue: BlockingDeque<ByteArray> = LinkedBlockingDeque()
  // Only the presence of an element matters: any add makes the QUIC thread's timed poll return
  // early, and the Boolean value itself is never read.
  override val wakeupQueue: BlockingDeque<Boolean> = LinkedBlockingDeque()

  // The !! throws during construction if the socket reports no local address, so the transport
  // cannot be built on an unbound socket.
  private val localSockAddress = localSocket.getLocalAddress()!!.quicheSockAddr
  private val peerSockAddr = peer.quicheSockAddr

  // Assigned once in init, after the socket callbacks are registered and before the thread starts,
  // so the thread always sees a created connection.
  private val connection: PointerByReference

  init {
    // Logs every state transition together with the previous value for the life of this transport.
    myConnectionState.adviseWithPrev(lifetime) { prev, cur ->
      logger.info(K(prev.asNullable, cur))
    }

    // Datagrams from the peer are stored with the peer as their source and the thread is woken, so
    // incoming packets are handled without waiting for quiche's timer.
    localSocket.adviseOnSpecificAddressPackets(lifetime, peer) { bytes ->
      if (logger.isTraceEnabled) logger.trace(name + decodeString(-593353890 - -10423, -593353890 - -22842, 76896501113046L.toInt()) + peer.printToString() + decodeString(-593353890 - -10422, 593353890 + 6390, 76896501113046L.toInt()) + bytes.size)
      socketReceivedDatagrams.add(Pair(peer, bytes))
      wakeupQueue.add(true)
    }

    // Datagrams from any other address are only logged and then dropped.
    localSocket.adviseOnRemainingPackets(lifetime) { from, bytes ->
      if (logger.isTraceEnabled) {
        logger.trace(name + decodeString(1867747500 - 15163, 1867747500 - 7145, 39515566848446L.toInt()) + from.printToString() + decodeString(1867747500 - 15152, -1867747500 - -32156, 39515566848446L.toInt()) + bytes.size)
      }
    }
    // Queued up front so the thread's first poll returns at once and the first pass reaches the
    // send step, emitting the handshake packets without waiting for a timeout.
    wakeupQueue.add(true)

    connection = quicConnection()

    if (logger.isTraceEnabled) {
      logger.trace(name + decodeString(-1167309420 - 11005, -1167309420 - -8212, 121391788357220L.toInt()))
    }

    // Runs at the highest thread priority, and as a daemon it does not keep the JVM alive on its
    // own.
    val thread = thread(isDaemon = true, name = decodeString(-1167309420 - 11006, -1167309420 - 17022, 121391788357220L.toInt()) + peer, priority = 10) { quicThread() }

    lifetime.onTermination {
      if (logger.isTraceEnabled) {
        logger.trace(name + decodeString(1247131050 + 55013, -1247262120 + 48247, 109282395086913L.toInt()))
      }

      // The state is set only after the join, so the final J.w value cannot be overwritten by the
      // loop still running.
      ThreadUtil.gracefullyJoinThread(thread)

      myConnectionState.K(J.w)
    }
  }

  // Creates the native client connection: a random 16-byte source connection id, a config with the
  // shared options, the idle timeout and two application protocols, and the local and peer socket
  // addresses; hostName is passed as quiche's server name.
  private fun quicConnection(): PointerByReference {
    val key = 1042814957548L.toInt()
    val scid = Random.Default.nextBytes(16)

    val config = QuicheConfig().apply { setCommonSensibleOptions(idleTimeout); setSupportedProtocols(arrayOf(decodeString(-862178460 + 59309, -862047390 - 52489, key), decodeString(-862178460 + 59308, 862047390 + 61855, key))) }

    return Quiche.library.quiche_connect(
      hostName,
      scid,
      NativeSize(scid.size.toLong()),
      localSockAddress.quicheSockAddr,
      localSockAddress.nativeSize,
      peerSockAddr.quicheSockAddr,
      peerSockAddr.nativeSize,
      config.pointer
    )
  }

  // Holds the connection's whole life on this thread; all quiche calls must stay here, because the
  // connection is freed in the finally block when the loop exits.
  private fun quicThread() {
    val key = 4699638063992L.toInt()

    // Native 512-byte block backing the quiche_send_info struct that quiche fills on every send
    // call; the same block is reused for every packet and zeroed at the end.
    val sendInfoMemory = Memory(512)

    // a normal end of the loop logs a different final message than an interrupted or failed run
    var finishedMessage = decodeString(943835070 - 14364, 943835070 + 11730, key)

    try {
      // One 64 KiB buffer serves both stream reads and outgoing packets, so each result is copied
      // out before the buffer is reused.
      val buffer = ByteBuffer.allocate(65536)
      // One-byte out-parameter in which quiche_conn_stream_recv reports that the stream's final
      // byte has been read.
      val isReadable = ByteBuffer.allocate(1)

      logger.info(name + decodeString(943835070 - 14392, 943835070 - 1251, key))

      // The loop repeats while z.K.K accepts the current state; other exits are the breaks below
      // and exceptions.
      while (z.K.K(myConnectionState)) {
        if (logger.isTraceEnabled) {
          val expiredTimeout = Quiche.library.quiche_conn_timeout_as_millis(connection)
          logger.trace(name + decodeString(943835070 - 14397, -943835070 - 4671, key) + expiredTimeout + decodeString(943835070 - 14398, -943835070 - -14250, key))
        }

        val nanosToTimeout = Quiche.library.quiche_conn_timeout_as_nanos(connection)
        // quiche reports "no timer" as the unsigned maximum, which reads as negative in a signed
        // Long; the wait is then capped at one second so lifetime and state are still rechecked
        // regularly.
        val timeout = if (nanosToTimeout < 0) 1_000_000_000L else nanosToTimeout

        // Returns early when a datagram, send request or retry is queued; otherwise it returns
        // when quiche's next timer is due.
        wakeupQueue.poll(timeout, TimeUnit.NANOSECONDS)

        // Rechecked after the wait because the lifetime or state may have changed while blocked.
        if (lifetime.isNotAlive || !z.K.K(myConnectionState)) {
          val state = myConnectionState.value
          val lifetimeStatus = lifetime.isAlive
          logger.info(name + decodeString(943835070 - 14395, -943835070 - -12180, key) + state + decodeString(943835070 - 14396, 943835070 + 1835, key) + lifetimeStatus)
          break
        }

        // Drains every pending datagram before handling timers and stream data, so quiche sees all
        // received packets first.
        while (true) {
          val dgram = socketReceivedDatagrams.poll() ?: break
          if (logger.isTraceEnabled) {
            logger.trace(name + decodeString(943835070 - 14369, 943835070 - 16489, key) + dgram.first.printToString() + decodeString(943835070 - 14370, -943835070 - -7560, key) + QuicheCommon.toNativeSize(dgram.second.size))
          }
          // The source is always peerSockAddr, which matches dgram.first because the socket
          // callback only ever stores the peer.
          val recvInfo = quiche_recv_info(
            peerSockAddr.quicheSockAddr,
            peerSockAddr.size(),
            localSockAddress.quicheSockAddr,
            localSockAddress.size(),
          )

          val recv = Quiche.library.quiche_conn_recv(connection, ByteBuffer.wrap(dgram.second), QuicheCommon.toNativeSize(dgram.second.size), recvInfo)
          QuicheCommon.assertQuicheError(decodeString(943835070 - 14367, -943835070 - -17869, key), recv.toLong())
        }

        // Called on every pass, whether the wait ended on the timer or on a wakeup.
        Quiche.library.quiche_conn_on_timeout(connection)

        run {
          // Only while the state is o.w does a finished handshake move it to W.w, so this
          // transition happens at most once.
          if (myConnectionState.value == o.w) {
            val isEstablished = QuicheCommon.toBoolean(Quiche.library.quiche_conn_is_established(connection))
            if (logger.isTraceEnabled) logger.trace(name + decodeString(943835070 - 14368, -943835070 - -4093, key) + isEstablished)
            if (isEstablished) myConnectionState.set(W.w)
          }
        }

        // A closed connection ends the loop from W.w as J.w, and from o.w as q wrapping a
        // QuicTimeoutException, so closing before the handshake completes is reported as a
        // failure; in any other state the pass continues.
        if (QuicheCommon.toBoolean(Quiche.library.quiche_conn_is_closed(connection))) {
          when (myConnectionState.value) {
            W.w -> {
              myConnectionState.set(J.w)
              break
            }

            o.w -> {
              myConnectionState.set(q(QuicTimeoutException(decodeString(943835070 - 14373, -943835070 - -5588, key))))
              break
            }

            else -> {}
          }
        }

        if (z.K.f(myConnectionState)) {
          val iter = Quiche.library.quiche_conn_readable(connection)

          try {
            val id = LongByReference()

            // Reads once per readable stream per pass, up to 65536 bytes; data left over is read
            // on a later pass.
            while (QuicheCommon.toBoolean(Quiche.library.quiche_stream_iter_next(iter, id))) {
              val streamId = id.value

              val streamRecv = Quiche.library.quiche_conn_stream_recv(
                connection,
                streamId,
                buffer,
                QuicheCommon.toNativeSize(buffer.capacity()),
                isReadable
              ).toLong()
              QuicheCommon.assertQuicheError(decodeString(943835070 - 14374, 943835070 - 16010, key), streamRecv)

              if (logger.isTraceEnabled) logger.trace(name + decodeString(943835070 - 14371, 943835070 + 13836, key) + id.value + " " + streamRecv + decodeString(943835070 - 14372, -943835070 - 1443, key))
              // Copies only the streamRecv bytes received, for example 1200 of the 65536, because
              // the shared buffer is overwritten by the next read or send.
              receivedQueue.add(buffer.array().copyOf(streamRecv.toInt()))

              if (QuicheCommon.toBoolean(isReadable.get(0))) { // stream finished: close the connection
                logger.info(name + decodeString(943835070 - 14377, -943835070 - -11255, key))
                // Application close with error code 0 and an empty reason; a failure is logged and
                // does not stop the state change to J.w.
                val closeResult = Quiche.library.quiche_conn_close(connection, QuicheCommon.toByte(true), 0, Pointer.NULL, QuicheCommon.toNativeSize(0))
                if (closeResult < 0) logger.warn(decodeString(943835070 - 14378, 943835070 - 16108, key) + QuicheCommon.getQuicheErrorName(closeResult))
                myConnectionState.set(J.w)
                break
              }
            }
          }
          finally {
            // Frees the iterator on every exit path, including the break and any exception thrown
            // by the error check.
            Quiche.library.quiche_stream_iter_free(iter)
          }
        }

        val isEstablished = QuicheCommon.toBoolean(Quiche.library.quiche_conn_is_established(connection))
        val isInEarlyData = QuicheCommon.toBoolean(Quiche.library.quiche_conn_is_in_early_data(connection))
        if (logger.isTraceEnabled) logger.trace(name + decodeString(943835070 - 14375, 943835070 + 6127, key) + isEstablished + decodeString(943835070 - 14376, -943835070 - 4489, key) + isInEarlyData)

        // Early data lets queued bytes go out before the handshake is fully established.
        if (isEstablished || isInEarlyData) {
          while (true) {
            val arr = toSendQueue.poll() ?: break

            // Always writes to stream id 4, whose low two bits 00 mark a client-initiated
            // bidirectional stream in QUIC; fin is false, so the stream is never closed from this
            // side.
            val written = Quiche.library.quiche_conn_stream_send(connection, 4L, arr, QuicheCommon.toNativeSize(arr.size), QuicheCommon.toByte(false)).toLong()
            // Done means quiche accepts no more data for now, for example because flow control is
            // exhausted; the array goes back to the head of the queue unchanged.
            if (QuicheCommon.isQuicheErrDone(written)) {
              if (logger.isTraceEnabled) logger.trace(decodeString(943835070 - 14381, 943835070 - 475, key) + arr.size)
              addToSendQueue(arr)
              break
            }

            QuicheCommon.assertQuicheError(decodeString(943835070 - 14382, -943835070 - 5646, key), written)

            if (written > arr.size) throw IOException(decodeString(943835070 - 14379, -943835070 - 384, key) + written + decodeString(943835070 - 14380, 943835070 - 18302, key) + arr.size)
            if (written < arr.size) {
              if (logger.isTraceEnabled) logger.trace(name + decodeString(943835070 - 14353, -943835070 - -6071, key) + written + decodeString(943835070 - 14354, 943835070 - 14546, key) + arr.size)
              // A partial write requeues the rest at the head: for 1000 bytes with 600 written,
              // bytes 600..999 are retried first and keep their order before later arrays.
              addToSendQueue(arr.copyOfRange(written.toInt(), arr.size))
              if (written == 0L) break
            }
          }
        }

        // Emits every packet quiche has ready, each at most 65536 bytes, until it reports Done.
        while (true) {
          buffer.rewind()
          if (logger.isTraceEnabled) logger.trace(name + decodeString(943835070 - 14351, -943835070 - 8423, key) + buffer.capacity() + decodeString(943835070 - 14352, 943835070 - 5899, key) + buffer.printToString())
          val sent = Quiche.library.quiche_conn_send(connection, buffer, QuicheCommon.toNativeSize(buffer.capacity()), quiche_send_info(sendInfoMemory))
          val written = sent.toLong()
          if (logger.isTraceEnabled) logger.trace(name + decodeString(943835070 - 14357, -943835070 - 6848, key) + written + decodeString(943835070 - 14358, 943835070 + 12876, key))
          if (QuicheCommon.isQuicheErrDone(written)) {
            break
          } else {
            QuicheCommon.assertQuicheError(decodeString(943835070 - 14355, -943835070 - 1994, key), written)
            if (logger.isTraceEnabled) logger.trace(name + decodeString(943835070 - 14356, 943835070 - 14934, key) + written + decodeString(943835070 - 14361, 943835070 + 14231, key))

            try {
              if (logger.isTraceEnabled) logger.trace(name + decodeString(943835070 - 14362, 943835070 - 17578, key) + written + decodeString(943835070 - 14359, -943835070 - 2942, key) + localSocket.getLocalAddress().printToString() + decodeString(943835070 - 14360, 943835070 - 5085, key) + peer.printToString())
              // Always sent to peer; the addresses quiche writes into the send info are not used.
              localSocket.send(buffer.array().copyOf(written.toInt()), peer)
            }
            catch (e: IOException) {
              // A failed send is logged and the loop continues, leaving the lost packet to QUIC's
              // own loss recovery.
              logger.warn(name + decodeString(943835070 - 14363, 943835070 - 11838, key) + e.message, e)
            }
          }
        }
      }
    }
    catch (e: InterruptedException) {
      // Interruption only changes the final message and does not change the connection state.
      finishedMessage = decodeString(943835070 - 14338, 943835070 - 7121, key)
      logger.info(name + decodeString(943835070 - 14337, -943835070 - -12015, key))
    }
    catch (e: Throwable) {
      finishedMessage = decodeString(943835070 - 14338, 943835070 - 7121, key)
      logger.warn(name + decodeString(943835070 - 14335, -943835070 - 3361, key) + e.message, e)
      // Any other failure is published through the state as q wrapping the exception, so observers
      // of connected see why the loop ended.
      myConnectionState.set(q(e))
    }
    finally {
      // Runs however the loop ends, so the native connection is freed exactly once, on this
      // thread.
      Quiche.library.quiche_conn_free(connection)

      sendInfoMemory.clear()
      logger.info(name + finishedMessage)
    }
  }

  // Requeues at the head so retried bytes go out before anything queued later, and wakes the loop
  // so the retry happens on the next pass without waiting.
  private fun addToSendQueue(arr: ByteArray) {
    toSendQueue.addFirst(arr)
    wakeupQueue.add(true)
  }

  // Table of encoded message texts and its decoder.
  companion object {
    /**
     * Cycled per character position through k % 7 while the chunks are read in init.
     */
    private val CHUNK_KEY = intArrayOf(6, 116, 120, 63, 41, 61, 21)

    /**
     * 256 entries, indexed by the low byte of a stored string's first character.
     */
    private val SHIFT_TABLE = intArrayOf(
      85, 215, 70, 217, 63, 71, 221, 39, 204, 253,
      186, 209, 29, 58, 173, 144, 59, 213, 30, 176,
      69, 100, 156, 189, 130, 148, 234, 103, 136, 128,
      67, 235, 231, 149, 229, 102, 31, 197, 249, 150,
      5, 28, 179, 185, 143, 115, 206, 198, 158, 114,
      82, 194, 226, 87, 228, 178, 77, 203, 91, 6,
      107, 81, 201, 4, 27, 210, 169, 90, 89, 250,
      121, 220, 133, 183, 56, 24, 23, 33, 166, 153,
      62, 109, 1, 172, 135, 245, 17, 34, 108, 255,
      205, 88, 54, 119, 174, 36, 10, 125, 7, 99,
      123, 94, 42, 193, 47, 180, 232, 79, 11, 225,
      160, 236, 41, 129, 155, 2, 113, 49, 138, 207,
      110, 72, 190, 51, 43, 120, 20, 16, 98, 37,
      57, 60, 139, 170, 142, 65, 147, 48, 182, 222,
      93, 104, 171, 218, 165, 184, 167, 211, 68, 40,
      157, 233, 146, 224, 195, 141, 76, 181, 212, 164,
      44, 46, 116, 216, 192, 126, 251, 137, 75, 112,
      22, 9, 73, 12, 243, 35, 208, 214, 53, 252,
      202, 140, 38, 97, 196, 78, 21, 161, 247, 14,
      50, 242, 175, 118, 84, 96, 145, 52, 26, 74,
      18, 168, 132, 124, 101, 227, 244, 66, 219, 61,
      191, 117, 45, 122, 55, 80, 13, 239, 131, 154,
      159, 187, 200, 248, 3, 230, 92, 95, 25, 238,
      127, 15, 105, 223, 83, 111, 177, 199, 163, 188,
      246, 151, 241, 134, 64, 162, 32, 106, 8, 19,
      240, 86, 152, 254, 0, 237,
    )

    private val encodedStrings: Array<String?>
    /**
     * Lazily filled cache; decodeString needs a slot in 0..59, and any other slot throws an index
     * error.
     */
    private val decodedStrings = arrayOfNulls<String>(60)

    init {
      val table = arrayOfNulls<String>(60)
      var count = 0
      var data = ""
      var dataLength = data.length
      // Read as a sequence of chunks: each chunk's length comes from the character just after the
      // previous chunk, and pos++ at the loop head skips that length character.
      var chunkLength = 8
      var salt = 36
      var secondPart = false
      var pos = -1
      while (true) {
        pos++
        val chunk = data.substring(pos, pos + chunkLength).toCharArray()
        for (k in chunk.indices) {
          // Each character is XORed with the salt combined with the cycling CHUNK_KEY value.
          chunk[k] = (chunk[k].code xor (salt xor CHUNK_KEY[k % 7])).toChar()
        }
        table[count++] = String(chunk).intern()
        pos += chunkLength
        if (pos < dataLength) {
          chunkLength = data[pos].code
          continue
        }
        // There are two passes; the second starts again with its own data, a first chunk length of
        // 33 and salt 113, and after it the loop stops.
        if (secondPart) break
        secondPart = true
        data = ""
        dataLength = data.length
        chunkLength = 33
        pos = -1
        salt = 113
      }
      encodedStrings = table
    }

    private fun decodeString(index: Int, seed: Int, key: Int): String {
      // Mixes the index with key and a fixed constant to choose the cache slot, so the index alone
      // does not name the entry.
      val slot = (index xor key xor 0x6cf5) and 0xffff
      if (decodedStrings[slot] == null) {
        val chars = encodedStrings[slot]!!.toCharArray()
        val shift = SHIFT_TABLE[chars[0].code and 0xff]
        val mixed = seed xor key
        // The even- and odd-position keys start from the low and high bytes of seed xor key minus
        // the shift, wrapped into 0..255; for example a low byte 52 with shift 85 gives 52 - 85 +
        // 256 = 223.
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) evenKey += 256
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) oddKey += 256
        for (pos in chars.indices) {
          if (pos % 2 == 0) {
            chars[pos] = (chars[pos].code xor evenKey).toChar()
            // Each key is rotated right by 3 bits within a byte (223 becomes 251) and mixed with
            // the character just decoded, so every output character depends on the ones before it
            // at the same parity.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[pos].code) and 0xff
          }
          else {
            chars[pos] = (chars[pos].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[pos].code) and 0xff
          }
        }
        // Interned and cached, so each slot is decoded once and later calls return the same String
        // instance.
        decodedStrings[slot] = String(chars).intern()
      }
      return decodedStrings[slot]!!
    }
  }
}
