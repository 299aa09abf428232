package com.intellij.platform.split.connection.network.quic

import com.intellij.platform.split.connection.network.DatagramSocketWrapper
import com.jetbrains.rd.util.lifetime.Lifetime
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.time.Duration

/** Creates QUIC client transports, each on a UDP socket of its own that ends with [Lifetime]. */
class QuicTransportFactory {
  fun createClient(lifetime: Lifetime, peer: InetSocketAddress, hostName: String, idleTimeout: Duration): QuicStreamTransport {
    // Port 0 picks a free port. The socket binds to loopback only when the peer is on loopback;
    // otherwise it binds to the wildcard address.
    val socket = DatagramSocketWrapper(lifetime, DatagramSocket(InetSocketAddress(peer.address.takeIf { it.isLoopbackAddress }, 0)))
    return QuicClientStreamTransport(lifetime, socket, peer, hostName, idleTimeout)
  }
}
