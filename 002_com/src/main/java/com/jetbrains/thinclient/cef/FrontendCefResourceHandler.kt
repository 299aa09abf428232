/*
 * Serves a Chromium resource request by forwarding it over an rd model and streaming the reply
 * back in chunks. processRequest starts the resourceRequest task and, once it succeeds, stores the
 * response model and tells CEF to continue. CEF then calls getResponseHeaders, followed by
 * repeated readResponse calls, which drain a local buffer and refill it through the response's
 * nextDataChunk task. Both tasks are started with one lifetime, which cancel terminates. The
 * companion decodes the log message text lazily from packed tables.
 */
package com.jetbrains.thinclient.cef

import com.intellij.openapi.util.registry.Registry
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.ide.model.RdCefBrowser
import com.jetbrains.rd.ide.model.RdCefFrame
import com.jetbrains.rd.ide.model.RdCefResourceRequest
import com.jetbrains.rd.ide.model.RdCefResponse
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rd.util.string.printToString
import org.cef.callback.CefCallback
import org.cef.handler.CefLoadHandler
import org.cef.handler.CefResourceHandler
import org.cef.misc.IntRef
import org.cef.misc.StringRef
import org.cef.network.CefRequest
import org.cef.network.CefResponse
import java.nio.ByteBuffer

class FrontendCefResourceHandler(
  private val browserId: Int,
  private val model: RdCefBrowser,
  private val frame: RdCefFrame?,
  private val requestId: Long,
  private val callbackScheduler: IScheduler,
) : CefResourceHandler {
  /**
   * Both task subscriptions are bound to this lifetime, so terminating it in cancel ends any
   * request still pending.
   */
  private val lifetime = LifetimeDefinition()

  /**
   * Assigned only in the success branch of processRequest, so getResponseHeaders and readResponse
   * depend on CEF calling them only after callback.Continue.
   */
  private lateinit var responseModel: RdCefResponse

  private val packetSize: Int
  private val buffer: ByteBuffer
  /**
   * Set once a chunk arrives that does not fill the buffer; after that, an empty buffer ends the
   * response.
   */
  private var eof: Boolean

  init {
    // The registry value is clamped to 1..1024 and defaults to 16, so the default buffer is 16 *
    // 1024 = 16384 bytes.
    packetSize = Registry.intValue(decodeString(295294540, -295301387, 90494665644470L.toInt()), 16, 1, 1024) * 1024
    buffer = ByteBuffer.allocate(packetSize)
    // Flipping a fresh buffer sets its limit to 0, so the first readResponse sees nothing
    // remaining and fetches a chunk.
    buffer.flip()
    eof = false
  }

  /**
   * Returning true while the result is still pending makes CEF wait until the handler calls
   * Continue or cancel.
   */
  override fun processRequest(request: CefRequest, callback: CefCallback): Boolean {
    log { decodeString(-1954349443, 1954359585, 28456112714133L.toInt()) + request }
    val requestModel = RdCefResourceRequest(
      request.toModel(),
      frame
    )
    model.resourceRequest.startAndAdviseOn(lifetime, callbackScheduler, requestModel) { taskResult: RdTaskResult<RdCefResponse> ->
      when (taskResult) {
        is RdTaskResult.Success -> {
          responseModel = taskResult.value
          log { decodeString(-661493911, 661508748, 74286415865984L.toInt()) + responseModel.printToString() }
          // A negative status from the model cancels the request instead of delivering headers.
          if (responseModel.status < 0) {
            callback.cancel()
          } else {
            callback.Continue()
          }
        }
        is RdTaskResult.Cancelled -> {
          log { decodeString(-643579189, 643564663, 51806539107617L.toInt()) }
          callback.cancel()
        }
        is RdTaskResult.Fault -> {
          log { decodeString(-116307106, 116304975, 102855993115829L.toInt()) }
          callback.cancel()
        }
      }
    }

    return true
  }

  override fun getResponseHeaders(response: CefResponse, responseLengthRef: IntRef, redirectUrlRef: StringRef) {
    log { decodeString(-839782737, -839801526, 20943100338498L.toInt()) }
    response.setError(CefLoadHandler.ErrorCode.findByCode(responseModel.errorCode))
    response.setStatus(responseModel.status)
    response.setStatusText(responseModel.statusText)
    response.setMimeType(responseModel.mimeType)
    // If a header name occurs twice, associateBy keeps only the last value.
    val headerMap = responseModel.headers.associateBy({ it.name }, { it.value })
    response.setHeaderMap(headerMap)
    responseLengthRef.set(responseModel.length)
    redirectUrlRef.set(responseModel.redirectUrl)
  }

  /**
   * When data is buffered, it is copied out synchronously. For example, with 16384 bytes remaining
   * and bytesToRead 4096, it copies 4096 bytes and leaves 12288 for later calls.
   */
  override fun readResponse(dataOut: ByteArray, bytesToRead: Int, bytesRead: IntRef, callback: CefCallback): Boolean {
    val remaining = buffer.remaining()
    if (remaining > 0) {
      val read = remaining.coerceAtMost(bytesToRead)
      buffer.get(dataOut, 0, read)
      bytesRead.set(read)
      log {
        decodeString(-2085625836, 2085627579, 59513152499706L.toInt()) + read +
          decodeString(-2085625835, 2085626298, 59513152499706L.toInt())
      }
      return true
    }
    // Zero bytes with a true return means data will follow through the callback, while a false
    // return ends the response.
    bytesRead.set(0)
    if (eof) {
      log { decodeString(1919854016, 1919851121, 42629925513760L.toInt()) }
      return false
    }
    // Clearing resets position to 0 and limit to capacity so the incoming chunk can be written
    // from the start.
    buffer.clear()

    log { decodeString(-1342267478, 1342245768, 45119973691467L.toInt()) }
    // Asks for at most one buffer's worth of data, so a chunk is expected to fit in the buffer.
    responseModel.nextDataChunk.startAndAdviseOn(lifetime, callbackScheduler, buffer.capacity()) { taskResult: RdTaskResult<ByteArray> ->
      when (taskResult) {
        is RdTaskResult.Success -> {
          buffer.put(taskResult.value)
          // a chunk that does not fill the buffer is the last one
          eof = buffer.hasRemaining()
          // Sets the limit to the bytes just written and the position back to 0, so the next
          // readResponse serves them.
          buffer.flip()
          log { decodeString(-520432142, -520427859, 50724084210192L.toInt()) + eof }
          callback.Continue()
        }
        is RdTaskResult.Cancelled -> {
          log { decodeString(2118319748, -2118317066, 127154683474279L.toInt()) }
          callback.cancel()
        }
        is RdTaskResult.Fault -> {
          log { decodeString(271756742, 271774633, 22406572614178L.toInt()) }
          callback.cancel()
        }
      }
    }

    return true
  }

  /**
   * Terminating the lifetime ends whichever resourceRequest or nextDataChunk subscription is
   * outstanding.
   */
  override fun cancel() {
    log { decodeString(-1296743290, 1296747051, 120784367045472L.toInt()) }
    lifetime.terminate()
  }

  /**
   * The message lambda runs only when debug logging is on, and every line is prefixed with the
   * browser and request ids.
   */
  private fun log(messageProvider: () -> String) {
    if (LOG.isDebugEnabled) {
      LOG.debug(
        decodeString(-50506906, -50527271, 54851077856403L.toInt()) + browserId +
          decodeString(-50506907, 50519774, 54851077856403L.toInt()) + requestId +
          decodeString(-50506908, -50504538, 54851077856403L.toInt()) + messageProvider()
      )
    }
  }

  companion object {
    private val XOR_TABLE = intArrayOf(82, 117, 25, 95, 118, 34, 17)

    private val KEY_TABLE = intArrayOf(
      53, 64, 139, 156, 146, 95, 59, 82, 222, 110,
      151, 143, 49, 61, 17, 154, 23, 43, 159, 209,
      232, 225, 185, 228, 25, 103, 4, 165, 26, 70,
      112, 60, 8, 179, 6, 201, 240, 172, 42, 203,
      252, 93, 161, 41, 219, 96, 14, 210, 15, 183,
      3, 243, 71, 138, 239, 195, 137, 223, 124, 86,
      234, 187, 231, 67, 145, 197, 193, 52, 198, 46,
      192, 130, 62, 75, 66, 47, 12, 94, 51, 177,
      31, 18, 148, 29, 247, 87, 164, 102, 157, 176,
      226, 212, 140, 57, 10, 128, 242, 189, 214, 0,
      11, 131, 33, 186, 220, 117, 111, 249, 216, 84,
      22, 208, 105, 40, 200, 19, 77, 127, 227, 108,
      166, 121, 28, 153, 248, 235, 206, 244, 89, 36,
      158, 34, 109, 107, 74, 207, 233, 123, 58, 147,
      241, 91, 170, 118, 178, 116, 218, 168, 135, 80,
      100, 38, 1, 199, 253, 132, 236, 160, 32, 191,
      106, 27, 224, 202, 238, 144, 237, 245, 205, 90,
      39, 56, 20, 204, 188, 126, 250, 119, 76, 114,
      97, 2, 255, 155, 136, 63, 230, 92, 104, 229,
      88, 7, 30, 24, 101, 171, 85, 54, 142, 181,
      213, 122, 150, 72, 69, 129, 162, 13, 221, 246,
      113, 134, 83, 251, 68, 167, 149, 182, 173, 175,
      180, 133, 194, 125, 21, 37, 65, 190, 45, 73,
      120, 115, 50, 35, 55, 5, 217, 98, 79, 254,
      215, 16, 9, 174, 163, 44, 99, 78, 48, 211,
      196, 184, 141, 152, 81, 169
    )

    /**
     * Both arrays share the same 31 slots, and a decoded entry is filled only on first use.
     */
    private val encodedStrings = arrayOfNulls<String>(31)
    private val decodedStrings = arrayOfNulls<String>(31)

    init {
      val count = unpackStrings("", 5, 54, 0)
      unpackStrings("", 2, 110, count)
    }

    // Splits a packed string of length-prefixed segments into the encoded table
    private fun unpackStrings(packed: String, firstLength: Int, key: Int, start: Int): Int {
      // Each segment after the first is preceded by one char whose code gives its length, and each
      // char is XORed with key combined with XOR_TABLE cycled every 7 positions.
      var count = start
      var length = firstLength
      var offset = 0
      while (true) {
        val chars = packed.substring(offset, offset + length).toCharArray()
        var j = 0
        do {
          chars[j] = (chars[j].code xor (key xor XOR_TABLE[j % 7])).toChar()
          j++
        } while (j < chars.size)
        encodedStrings[count++] = String(chars).intern()
        offset += length
        // Returns the next free slot, so a second call appends after the first call's strings.
        if (offset >= packed.length) return count
        length = packed[offset].code
        offset++
      }
    }

    // Strings are kept encoded and decoded lazily on first use
    private fun decodeString(index: Int, key: Int, seed: Int): String {
      // Only the low 16 bits of the combined value pick the slot.
      val slot = (index xor seed xor 0xffff8ff8.toInt()) and 0xffff
      if (decodedStrings[slot] == null) {
        val chars = encodedStrings[slot]!!.toCharArray()
        // The low byte of the first encoded char selects a shift from KEY_TABLE, which is
        // subtracted from both starting keys.
        val shift = KEY_TABLE[chars[0].code and 0xff]
        val mixed = key xor seed
        var evenKey = (mixed and 0xff) - shift
        // Wraps a negative difference back into 0..255.
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even and odd positions use separate keys, and after each char its key is rotated right
        // by 3 within 8 bits and XORed with the decoded char.
        for (j in chars.indices) {
          if (j % 2 == 0) {
            chars[j] = (chars[j].code xor evenKey).toChar()
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
          } else {
            chars[j] = (chars[j].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
          }
        }
        // Caching the result means each slot is decoded at most once, however often the message is
        // logged.
        decodedStrings[slot] = String(chars).intern()
      }
      return decodedStrings[slot]!!
    }
  }
}
