/*
 * Runs a local agent endpoint (a Unix domain socket on Unix, a named pipe on Windows) and answers
 * each agent request on it by calling the remote SshAgentConnection. A single daemon thread opens
 * the endpoint, accepts clients one after another and reads length-framed messages from each.
 * Identity listing and signing are forwarded; extensions and unknown types get a failure reply.
 * start() launches that thread and suspends until the endpoint opens or fails, and closing the
 * endpoint, directly or when the lifetime ends, stops the accept loop and cleans it up.
 */
package com.jetbrains.rdserver.sshAgentProxy

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.util.SystemInfoRt
import com.jetbrains.codeWithMe.model.FailureSignRequestResult
import com.jetbrains.codeWithMe.model.RequestIdentitiesArg
import com.jetbrains.codeWithMe.model.SignRequestArg
import com.jetbrains.codeWithMe.model.SuccessSignRequestResult
import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SSH_AGENT_COMMAND
import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SshAgentConnection
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import kotlinx.coroutines.CompletableDeferred
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.EOFException
import java.io.IOException
import java.nio.channels.ClosedChannelException
import kotlin.concurrent.thread
import kotlin.io.use
import org.jetbrains.annotations.TestOnly

class SshAgentForwarder(
  val lifetime: Lifetime,
  private val sshRemoteAgentProxy: SshAgentConnection,
  private val ipcKeyToReuse: String?,
) {
  companion object {
    /**
     * Both tables have 34 slots, and decodeString reads and writes them by the same index:
     * encodedStrings holds masked text and decodedStrings caches its plain text after first use.
     */
    private val encodedStrings: Array<String?> = arrayOfNulls(34)
    private val decodedStrings: Array<String?> = arrayOfNulls(34)

    /**
     * Companion initializers run in textual order, so the encoded table is filled here before the
     * ipcFactory block below can call decodeString. Each unpack call returns the next free slot,
     * so the second call continues where the first stopped.
     */
    init {
      val count = unpackStrings("", 8, 87, 0)
      unpackStrings("", 16, 112, count)
    }

    private val logger = Logger.getInstance(SshAgentForwarder::class.java)

    val ipcFactory: SshAgentIpcFactory

    /**
     * The factory is chosen once per process and shared by every forwarder; any other OS fails
     * class initialization.
     */
    init {
      ipcFactory = when {
        SystemInfoRt.isUnix -> UnixDomainSocketAgentIpcFactory()
        SystemInfoRt.isWindows -> WindowsNamedPipeSshAgentIpcFactory()

        else -> throw IllegalStateException(decodeString(124834504, -124835811, 124841609))
      }
    }

    // Splits the packed data into length-prefixed chunks and unmasks each chunk into the encoded table
    private fun unpackStrings(data: String, firstLength: Int, seed: Int, start: Int): Int {
      // The first chunk's length is passed in; after that, each chunk is preceded by one char
      // holding its length. Each char is XORed with seed XOR a value that repeats every 7
      // positions.
      var count = start
      var length = firstLength
      var position = 0
      while (true) {
        val chars = data.substring(position, position + length).toCharArray()
        for (index in chars.indices) {
          val mix = when (index % 7) {
            0 -> 31; 1 -> 60; 2 -> 4; 3 -> 52; 4 -> 2; 5 -> 58; else -> 119
          }
          chars[index] = (chars[index].code xor (seed xor mix)).toChar()
        }
        encodedStrings[count++] = String(chars).intern()
        position += length
        if (position >= data.length) {
          return count
        }
        length = data[position].code
        position++
      }
    }

    // Decodes a string of the encoded table on first use and caches it
    private fun decodeString(indexCode: Int, keyCode: Int, mask: Int): String {
      // The slot index comes from XORing the two arguments with a constant and keeping the low 16
      // bits, so callers pass argument pairs rather than a plain index.
      val index = ((indexCode xor mask) xor 0x3c60) and 0xffff
      if (decodedStrings[index] == null) {
        val arr = encodedStrings[index]!!.toCharArray()
        // The first char's low byte picks a shift from this 256-entry lookup, and both key bytes
        // are reduced by that shift.
        val shift = when (arr[0].code and 255) {
          0 -> 250; 1 -> 115; 2 -> 137; 3 -> 153; 4 -> 234; 5 -> 102; 6 -> 84; 7 -> 112; 8 -> 164; 9 -> 176; 10 -> 44
          11 -> 151; 12 -> 1; 13 -> 94; 14 -> 53; 15 -> 77; 16 -> 75; 17 -> 173; 18 -> 154; 19 -> 221; 20 -> 243
          21 -> 229; 22 -> 42; 23 -> 203; 24 -> 87; 25 -> 72; 26 -> 37; 27 -> 85; 28 -> 88; 29 -> 247; 30 -> 201
          31 -> 206; 32 -> 45; 33 -> 114; 34 -> 12; 35 -> 6; 36 -> 205; 37 -> 122; 38 -> 15; 39 -> 184; 40 -> 113
          41 -> 251; 42 -> 245; 43 -> 199; 44 -> 196; 45 -> 222; 46 -> 4; 47 -> 159; 48 -> 33; 49 -> 147; 50 -> 32
          51 -> 217; 52 -> 131; 53 -> 190; 54 -> 25; 55 -> 225; 56 -> 126; 57 -> 125; 58 -> 135; 59 -> 57; 60 -> 61
          61 -> 165; 62 -> 0; 63 -> 2; 64 -> 183; 65 -> 186; 66 -> 79; 67 -> 52; 68 -> 48; 69 -> 236; 70 -> 108
          71 -> 8; 72 -> 56; 73 -> 82; 74 -> 43; 75 -> 177; 76 -> 24; 77 -> 166; 78 -> 253; 79 -> 58; 80 -> 235
          81 -> 187; 82 -> 90; 83 -> 157; 84 -> 51; 85 -> 232; 86 -> 161; 87 -> 168; 88 -> 64; 89 -> 216; 90 -> 150
          91 -> 9; 92 -> 132; 93 -> 10; 94 -> 170; 95 -> 141; 96 -> 226; 97 -> 26; 98 -> 27; 99 -> 62; 100 -> 198
          101 -> 252; 102 -> 96; 103 -> 230; 104 -> 46; 105 -> 139; 106 -> 35; 107 -> 36; 108 -> 121; 109 -> 78
          110 -> 215; 111 -> 202; 112 -> 67; 113 -> 5; 114 -> 178; 115 -> 185; 116 -> 237; 117 -> 95; 118 -> 144
          119 -> 223; 120 -> 60; 121 -> 240; 122 -> 100; 123 -> 220; 124 -> 34; 125 -> 54; 126 -> 80; 127 -> 30
          128 -> 111; 129 -> 193; 130 -> 21; 131 -> 124; 132 -> 118; 133 -> 20; 134 -> 50; 135 -> 68; 136 -> 246
          137 -> 219; 138 -> 41; 139 -> 116; 140 -> 180; 141 -> 22; 142 -> 65; 143 -> 138; 144 -> 23; 145 -> 14
          146 -> 228; 147 -> 18; 148 -> 160; 149 -> 244; 150 -> 101; 151 -> 233; 152 -> 158; 153 -> 136; 154 -> 74
          155 -> 28; 156 -> 7; 157 -> 127; 158 -> 212; 159 -> 98; 160 -> 17; 161 -> 155; 162 -> 89; 163 -> 218
          164 -> 163; 165 -> 149; 166 -> 172; 167 -> 123; 168 -> 255; 169 -> 242; 170 -> 66; 171 -> 189; 172 -> 13
          173 -> 192; 174 -> 92; 175 -> 179; 176 -> 140; 177 -> 214; 178 -> 47; 179 -> 239; 180 -> 152; 181 -> 128
          182 -> 134; 183 -> 133; 184 -> 210; 185 -> 107; 186 -> 69; 187 -> 167; 188 -> 200; 189 -> 19; 190 -> 93
          191 -> 145; 192 -> 104; 193 -> 231; 194 -> 103; 195 -> 129; 196 -> 191; 197 -> 40; 198 -> 91; 199 -> 143
          200 -> 59; 201 -> 31; 202 -> 70; 203 -> 207; 204 -> 224; 205 -> 130; 206 -> 188; 207 -> 109; 208 -> 148
          209 -> 171; 210 -> 63; 211 -> 162; 212 -> 29; 213 -> 3; 214 -> 209; 215 -> 76; 216 -> 174; 217 -> 227
          218 -> 211; 219 -> 16; 220 -> 110; 221 -> 71; 222 -> 49; 223 -> 120; 224 -> 248; 225 -> 182; 226 -> 73
          227 -> 99; 228 -> 86; 229 -> 146; 230 -> 195; 231 -> 117; 232 -> 106; 233 -> 238; 234 -> 119; 235 -> 254
          236 -> 194; 237 -> 241; 238 -> 169; 239 -> 83; 240 -> 97; 241 -> 55; 242 -> 81; 243 -> 175; 244 -> 142
          245 -> 249; 246 -> 38; 247 -> 204; 248 -> 208; 249 -> 181; 250 -> 105; 251 -> 213; 252 -> 156; 253 -> 197
          254 -> 39; else -> 11
        }
        val decodeKey = keyCode xor mask
        // Subtracting the shift is done modulo 256: for example, a key byte of 10 with a shift of
        // 20 gives -10, which wraps to 246.
        var decodeKey1 = (decodeKey and 255) - shift
        if (decodeKey1 < 0) {
          decodeKey1 += 256
        }
        var decodeKey2 = ((decodeKey and 65535) ushr 8) - shift
        if (decodeKey2 < 0) {
          decodeKey2 += 256
        }
        // Even and odd positions use separate keys. After each char is decoded, its key is rotated
        // right by 3 within 8 bits and XORed with the decoded char, so each position depends on
        // all earlier ones.
        for (index in arr.indices) {
          if (index % 2 == 0) {
            arr[index] = (arr[index].code xor decodeKey1).toChar()
            decodeKey1 = (((decodeKey1 ushr 3) or (decodeKey1 shl 5)) xor arr[index].code) and 255
          }
          else {
            arr[index] = (arr[index].code xor decodeKey2).toChar()
            decodeKey2 = (((decodeKey2 ushr 3) or (decodeKey2 shl 5)) xor arr[index].code) and 255
          }
        }
        decodedStrings[index] = String(arr).intern()
      }
      return decodedStrings[index]!!
    }
  }

  /**
   * A key passed in for reuse is kept only while the factory reports no endpoint for it; a null
   * key, or one that already exists, leads to a freshly generated key.
   */
  val ipcKey: String by lazy {
    ipcKeyToReuse?.let {
      val exists = ipcFactory.exists(it)
      if (exists) {
        null
      }
      else {
        it
      }
    }
    ?: ipcFactory.generateKey()
  }

  /**
   * Created on first access, so close() also creates the endpoint object if nothing has touched it
   * yet.
   */
  private val agentIpc: SshAgentIpc by lazy {
    ipcFactory.create(ipcKey)
  }

  @get:TestOnly
  val sshAgentIpc: SshAgentIpc
    get() = this.agentIpc


  /**
   * Registered during construction, so ending the lifetime closes the endpoint, which makes the
   * accept loop stop; a failure from close is logged, not thrown.
   */
  init {
    lifetime.onTermination {
      runCatching {
        close()
      }.getOrLogException(logger)
    }
  }


  /**
   * Built unstarted so start() decides when it runs. As a daemon thread it does not keep the JVM
   * alive, and anything escaping startForwarding is logged instead of killing the thread silently.
   */
  private val forwardingThread = thread(start = false, isDaemon = true,
                                        name = decodeString(-1929474327, 1929456289, -1929465205)) {
    try {
      startForwarding()
    }
    catch (t: Throwable) {
      logger.error(decodeString(515340868, 515335235, 515327547), t)
    }
  }

  /**
   * Completed once open() succeeds, or completed with the error if opening or the loop fails
   * first; a later completion of an already completed deferred has no effect.
   */
  private val agentStarted = CompletableDeferred<Unit>()

  private fun startForwarding() {
    try {
      agentIpc.open()
      agentStarted.complete(Unit)
      logger.info(decodeString(-1282807298, -1282816228, -1282812515))

      // Clients are served one at a time on this thread, so a second client waits until the
      // current one disconnects.
      while (lifetime.isAlive && agentIpc.isOpen) {
        try {
          agentIpc.accept().use { streams ->
            logger.info(decodeString(-1282807303, 1282809935, -1282812515))
            // A ClosedChannelException is rethrown so it reaches the outer handler and ends the
            // loop; any other error only ends the current client, and accepting continues.
            try {
              processAcceptedIPC(streams)
            }
            catch (e: ClosedChannelException) {
              throw e
            }
            catch (t: Throwable) {
              logger.error(decodeString(-1282807304, 1282832244, -1282812515), t)
            }
          }
        }
        catch (e: ClosedChannelException) {
          // IPC is closed
          val ipcName = this.agentIpc.key
          // Logs the endpoint key and the exception message, then leaves the loop.
          logger.info(decodeString(-1282807301, -1282802975, -1282812515) + ipcName +
                      decodeString(-1282807302, -1282822372, -1282812515) + e.message)
          break
        }
      }
    }
    catch (e: IOException) {
      logger.error(decodeString(-1282807306, 1282816908, -1282812515), e)
      agentStarted.completeExceptionally(e)
    }
    catch (t: Throwable) {
      logger.error(decodeString(-1282807310, -1282802507, -1282812515), t)
      agentStarted.completeExceptionally(t)
    }
    finally {
      // Close and cleanup are guarded separately, so cleanup still runs when close throws an
      // IOException.
      try {
        agentIpc.close()
      }
      catch (e: IOException) {
        logger.error(decodeString(-1282807311, -1282803722, -1282812515), e)
      }
      logger.trace(decodeString(-1282807312, 1282811326, -1282812515) + agentIpc.key)
      try {
        agentIpc.cleanup()
      }
      catch (t: Throwable) {
        logger.warn(decodeString(-1282807309, -1282807494, -1282812515) + t.message)
      }
    }
  }

  /**
   * Handles one client until it disconnects or fails. Closing both data streams through use also
   * closes the underlying client streams.
   */
  private fun processAcceptedIPC(streams: SshAgentIpc.Streams) {
    DataInputStream(streams.inputStream).use { dataInputStream ->
      DataOutputStream(streams.outputStream).use { dataOutputStream ->
        while (true) {
          try {
            // Each request is a 4-byte big-endian length followed by that many bytes; readInt
            // throws EOFException when the client has closed its end.
            val packetLength = dataInputStream.readInt()
            if (logger.isTraceEnabled) {
              logger.trace(decodeString(1026455224, 1026456720, 1026443976) + packetLength)
            }

            // Parsing works on a private copy of the message, so fields left unread, such as
            // extension data, cannot shift the framing of the next message.
            val msgData = dataInputStream.readNBytes(packetLength)
            DataInputStream(ByteArrayInputStream(msgData)).use { messageStream ->
              processIncomingMessage(messageStream, dataOutputStream)
            }
          }
          catch (e: EOFException) {
            // An EOFException raised while parsing a truncated message also ends up here and is
            // treated as the client leaving.
            logger.info(decodeString(1026455225, -1026438182, 1026443976))
            break
          }
          catch (e: ClosedChannelException) {
            // IPC is closed
            logger.info(decodeString(1026455226, -1026448995, 1026443976))
            // Rethrown so startForwarding stops accepting instead of moving on to the next client.
            throw e
          }
          catch (t: Throwable) {
            logger.error(decodeString(1026455227, -1026437288, 1026443976), t)
            break
          }
        }
      }
    }
  }

  private fun processIncomingMessage(
    incomingMessageStream: DataInputStream,
    dataOutputStream: DataOutputStream,
  ) {
    // The reply is built fully in memory first, because its length must be written before its
    // body.
    val messageType = incomingMessageStream.readByte()
    var responseMessageType: Byte

    val bufferStream = ByteArrayOutputStream()
    val outStream = DataOutputStream(bufferStream)
    when (messageType) {
      SSH_AGENT_COMMAND.SSH_AGENTC_REQUEST_IDENTITIES.value -> {
        logger.trace(decodeString(-1534881577, -1534870075, -1534874463))
        // If the remote call fails, the reply is a valid answer listing zero identities, not a
        // failure message.
        val result = try {
          sshRemoteAgentProxy.requestIdentities(RequestIdentitiesArg(agentIpc.requesterProcessInfo))
        }
        catch (t: Throwable) {
          logger.warn(decodeString(-1534881578, -1534863939, -1534874463), t)
          emptyList()
        }

        logger.trace(decodeString(-1534881575, 1534853286, -1534874463))
        responseMessageType = SSH_AGENT_COMMAND.SSH_AGENT_IDENTITIES_ANSWER.value
        outStream.writeByte(responseMessageType.toInt())
        // The body is the type byte, the identity count, then each key blob and comment, each with
        // a length prefix. For example, one identity with a 51-byte blob and a 7-byte comment
        // gives a body of 1+4+4+51+4+7 = 71 bytes, sent after its 4-byte length.
        outStream.writeInt(result.size)
        for (identity in result) {
          val (keyBlob, comment) = identity
          outStream.writeInt(keyBlob.size)
          outStream.write(keyBlob)
          outStream.writeInt(comment.size)
          outStream.write(comment)
        }
      }

      SSH_AGENT_COMMAND.SSH_AGENTC_SIGN_REQUEST.value -> {
        logger.trace(decodeString(-1534881576, 1534870756, -1534874463))
        // The sign request carries, in order, a length-prefixed key blob, length-prefixed data to
        // sign and a 32-bit flags word read as unsigned.
        val key = incomingMessageStream.let { stream ->
          val keyBlobLen = stream.readInt()
          stream.readNBytes(keyBlobLen)
        }
        val data = incomingMessageStream.let { stream ->
          val dataLen = stream.readInt()
          stream.readNBytes(dataLen)
        }
        val flags = incomingMessageStream.readInt().toUInt()
        // This call is not wrapped in a try, so an exception from it goes to processAcceptedIPC,
        // which logs it and drops the client without sending a reply.
        sshRemoteAgentProxy.sign(SignRequestArg(key, data, flags, agentIpc.requesterProcessInfo, null)).let { result ->
          logger.trace(decodeString(-1534881573, 1534877403, -1534874463))
          when (result) {
            is SuccessSignRequestResult -> {
              logger.trace(decodeString(-1534881574, -1534865061, -1534874463))
              responseMessageType = SSH_AGENT_COMMAND.SSH_AGENT_SIGN_RESPONSE.value
              val signature = result.signature
              outStream.writeByte(responseMessageType.toInt())
              outStream.writeInt(signature.size)
              outStream.write(signature)
            }
            is FailureSignRequestResult -> {
              logger.trace(decodeString(-1534881571, 1534855672, -1534874463))
              responseMessageType = SSH_AGENT_COMMAND.SSH_AGENT_FAILURE.value
              outStream.writeByte(responseMessageType.toInt())
            }
          }
        }
      }
      SSH_AGENT_COMMAND.SSH_AGENTC_EXTENSION.value -> {
        if (logger.isTraceEnabled) {
          logger.trace(decodeString(-1534881579, -1534860632, -1534874463))
        }
        // Only the length-prefixed extension name is read; the rest of the message is ignored.
        val extension = String(incomingMessageStream.readNBytes(incomingMessageStream.readInt()))
        if (logger.isTraceEnabled) {
          logger.trace(decodeString(-1534881580, -1534854683, -1534874463) + extension)
        }
        // extensions are not supported
        responseMessageType = SSH_AGENT_COMMAND.SSH_AGENT_FAILURE.value
        outStream.writeByte(responseMessageType.toInt())
      }

      else -> {
        if (logger.isTraceEnabled) {
          logger.trace(decodeString(-1534881572, 1534866134, -1534874463) + messageType)
        }
        outStream.writeByte(SSH_AGENT_COMMAND.SSH_AGENT_FAILURE.value.toInt())
      }
    }

    // Frames the reply the same way requests arrive: 4-byte big-endian length, then the body.
    dataOutputStream.writeInt(bufferStream.size())
    dataOutputStream.write(bufferStream.toByteArray())
  }

  suspend fun start() {
    // Fails with IllegalArgumentException while the thread is still running; Java threads cannot
    // be restarted, so starting again after the thread ends also throws.
    require(!forwardingThread.isAlive) { decodeString(-833530257, -833537424, -833525231) }

    forwardingThread.start()
    // Suspends until the endpoint is open, or rethrows the error that stopped it from opening.
    agentStarted.await()
  }

  fun waitFor(timeoutMs: Long) {
    // Waits at most timeoutMs for the forwarding thread to end; as with Thread.join, 0 means wait
    // with no limit.
    forwardingThread.join(timeoutMs)
  }

  fun isAlive(): Boolean = forwardingThread.isAlive

  @Throws(IOException::class)
  fun close() {
    // Once the endpoint is closed, the loop's isOpen check fails on its next pass, and a
    // ClosedChannelException from a blocked accept or client stream is also handled as a stop.
    agentIpc.close()
  }
}
