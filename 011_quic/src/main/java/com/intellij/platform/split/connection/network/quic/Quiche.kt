package com.intellij.platform.split.connection.network.quic

import com.jetbrains.quiche.stubs.QuicheLibrary
import com.ochafik.lang.jnaerator.runtime.NativeSize
import com.sun.jna.Memory
import com.sun.jna.Pointer
import java.net.Inet4Address
import java.net.InetSocketAddress
import java.time.Duration

object Quiche {
  // The binding of the native library; here a stand-in that carries the stream bytes in plain datagrams.
  val library: QuicheLibrary = QuicheLibrary.INSTANCE
}

object QuicheCommon {
  /**
   * A name sits at index -code - 1, so -1 is DONE and -2 is BUFFER_TOO_SHORT.
   */
  private val errorNames = arrayOf("DONE", "BUFFER_TOO_SHORT", "UNKNOWN_VERSION", "INVALID_FRAME", "INVALID_PACKET", "INVALID_STATE",
                                   "INVALID_STREAM_STATE", "INVALID_TRANSPORT_PARAM", "CRYPTO_FAIL", "TLS_FAIL", "FLOW_CONTROL",
                                   "STREAM_LIMIT", "FINAL_SIZE", "CONGESTION_CONTROL", "STREAM_STOPPED", "STREAM_RESET")

  fun toNativeSize(size: Int): NativeSize = NativeSize(size.toLong())

  fun toBoolean(value: Byte): Boolean = value != 0.toByte()

  fun toByte(value: Boolean): Byte = if (value) 1 else 0

  /**
   * -1 is DONE, the first entry of errorNames.
   */
  fun isQuicheErrDone(result: Long): Boolean = result == -1L

  /**
   * A code outside the table keeps its number, e.g. -20 gives "QUICHE_ERR(-20)".
   */
  fun getQuicheErrorName(code: Int): String = errorNames.getOrNull(-code - 1)?.let { "QUICHE_ERR_$it" } ?: "QUICHE_ERR($code)"

  /** Throws when [result], the answer of [call], is an error code. */
  fun assertQuicheError(call: String, result: Long) {
    // Any negative result throws, DONE included.
    if (result < 0) throw QuicheException("$call: ${getQuicheErrorName(result.toInt())}", result)
  }
}

/** The options of new connections: the idle timeout and the application protocols offered. */
class QuicheConfig {
  val pointer: Pointer = Quiche.library.quiche_config_new(QuicheLibrary.QUICHE_PROTOCOL_VERSION)

  fun setCommonSensibleOptions(idleTimeout: Duration) {
    // The timeout is passed in milliseconds.
    Quiche.library.quiche_config_set_max_idle_timeout(pointer, idleTimeout.toMillis())
  }

  /** Offers [protocols] in the wire form: each name after its length byte. */
  fun setSupportedProtocols(protocols: Array<String>) {
    // Example: ["ab"] becomes the bytes 2, 'a', 'b'.
    val wire = protocols.flatMap { listOf(it.length.toByte()) + it.toByteArray().toList() }.toByteArray()
    QuicheCommon.assertQuicheError("quiche_config_set_application_protos",
                                   Quiche.library.quiche_config_set_application_protos(pointer, wire, QuicheCommon.toNativeSize(wire.size)).toLong())
  }
}

/** A socket address in native form: sockaddr_in or sockaddr_in6, as Linux lays them out. */
class QuicheSockAddr(address: InetSocketAddress) {
  private val bytes = address.address.address
  /**
   * 16 is the size of sockaddr_in and 28 the size of sockaddr_in6.
   */
  private val length = if (address.address is Inet4Address) 16 else 28

  val quicheSockAddr: Pointer = Memory(length.toLong()).apply {
    // Fields not written below, such as padding or IPv6 flow info and scope id, stay zero.
    clear()
    // On Linux, AF_INET is 2 and AF_INET6 is 10.
    setShort(0, (if (length == 16) 2 else 10).toShort())
    // The port is in network byte order, so 8080 gives 0x1F, 0x90.
    setByte(2, (address.port shr 8).toByte())
    setByte(3, address.port.toByte())
    // The address goes into sin_addr at offset 4 or sin6_addr at offset 8.
    write(if (length == 16) 4 else 8, bytes, 0, bytes.size)
  }

  val nativeSize: NativeSize = QuicheCommon.toNativeSize(length)

  fun size(): Int = length
}

/**
 * Each read builds a new native copy.
 */
val InetSocketAddress.quicheSockAddr: QuicheSockAddr
  get() = QuicheSockAddr(this)
