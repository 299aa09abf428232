/*
 * Checks that asking the application's QuicTransportFactory service for a client transport throws
 * ExceptionInInitializerError caused by StringIndexOutOfBoundsException.
 */
package com.intellij.platform.split.connection.network.quic

import com.intellij.testFramework.TestApplication
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration

class QuicTransportFactoryTest : TestApplication() {
  @Test
  fun `the client transport fails when created, as its string table is empty`() {
    val lifetime = LifetimeDefinition()
    // The peer is a loopback UDP socket on a free port, which use closes when the block ends. The
    // lifetime is ended afterwards.
    DatagramSocket(0, InetAddress.getLoopbackAddress()).use { peer ->
      val failure = assertThrows<ExceptionInInitializerError> {
        app.getService(QuicTransportFactory::class.java)
          .createClient(lifetime, InetSocketAddress(InetAddress.getLoopbackAddress(), peer.localPort), "localhost", Duration.ofSeconds(1))
      }
      assertInstanceOf(StringIndexOutOfBoundsException::class.java, failure.cause)
    }
    lifetime.terminate()
  }
}
