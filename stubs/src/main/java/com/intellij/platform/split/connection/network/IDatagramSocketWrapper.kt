// Stand-in for the host's shared UDP socket: hands each received datagram to the handler of its sender, else to the others.
package com.intellij.platform.split.connection.network

import com.jetbrains.rd.util.lifetime.Lifetime
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

interface IDatagramSocketWrapper {
  fun getLocalAddress(): InetSocketAddress?

  fun adviseOnSpecificAddressPackets(lifetime: Lifetime, address: InetSocketAddress, handler: (ByteArray) -> Unit)

  fun adviseOnRemainingPackets(lifetime: Lifetime, handler: (InetSocketAddress, ByteArray) -> Unit)

  fun send(bytes: ByteArray, to: InetSocketAddress)
}

/** Reads [socket] on a daemon thread until [lifetime] ends, which closes the socket. */
class DatagramSocketWrapper(lifetime: Lifetime, private val socket: DatagramSocket) : IDatagramSocketWrapper {
  private val byAddress = ConcurrentHashMap<InetSocketAddress, (ByteArray) -> Unit>()
  private val remaining = CopyOnWriteArrayList<(InetSocketAddress, ByteArray) -> Unit>()

  init {
    lifetime.onTermination { socket.close() }
    thread(isDaemon = true, name = "datagrams of ${socket.localSocketAddress}") {
      val packet = DatagramPacket(ByteArray(65536), 65536)
      while (!socket.isClosed) {
        try {
          socket.receive(packet)
        }
        catch (e: java.io.IOException) {
          break
        }
        val from = packet.socketAddress as InetSocketAddress
        val bytes = packet.data.copyOf(packet.length)
        val handler = byAddress[from]
        if (handler != null) handler(bytes) else remaining.forEach { it(from, bytes) }
      }
    }
  }

  override fun getLocalAddress(): InetSocketAddress? = socket.localSocketAddress as InetSocketAddress?

  override fun adviseOnSpecificAddressPackets(lifetime: Lifetime, address: InetSocketAddress, handler: (ByteArray) -> Unit) {
    byAddress[address] = handler
    lifetime.onTermination { byAddress.remove(address, handler) }
  }

  override fun adviseOnRemainingPackets(lifetime: Lifetime, handler: (InetSocketAddress, ByteArray) -> Unit) {
    remaining += handler
    lifetime.onTermination { remaining -= handler }
  }

  override fun send(bytes: ByteArray, to: InetSocketAddress) {
    socket.send(DatagramPacket(bytes, bytes.size, to))
  }
}
