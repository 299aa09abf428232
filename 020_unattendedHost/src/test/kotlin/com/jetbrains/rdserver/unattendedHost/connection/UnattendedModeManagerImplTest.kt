/*
 * Checks the unattended-mode manager. No direct link exists before initUnattendedMode, the first
 * call listens on the loopback address, a repeat call returns the same details, and a restarted
 * application gives a new join token.
 */
package com.jetbrains.rdserver.unattendedHost.connection

import com.jetbrains.rdserver.ports.FixedPort
import com.intellij.testFramework.TestApplication
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import java.net.InetAddress
import java.net.Socket
import java.net.URI

class UnattendedModeManagerImplTest : TestApplication() {
  @Test
  fun `listens on this machine once and links to it with a fresh token`() {
    val manager = app.getService(UnattendedModeManagerImpl::class.java)
    assertNull(manager.remoteDevDirectLink())

    val details = manager.initUnattendedMode(null, FixedPort(0))
    assertEquals(InetAddress.getLoopbackAddress(), details.address.first)
    Socket(details.address.first, details.address.second).close()
    // The direct link must parse as a tcp URI whose port is the listening port and whose fragment
    // is jt= followed by the join token.
    val link = URI(manager.remoteDevDirectLink()!!)
    assertEquals("tcp", link.scheme)
    assertEquals(details.address.second, link.port)
    assertEquals("jt=${details.joinToken}", link.fragment)
    assertSame(details, manager.initUnattendedMode(null, FixedPort(0)))

    disposeApplication()
    startApplication()
    assertNotEquals(details.joinToken, app.getService(UnattendedModeManagerImpl::class.java).initUnattendedMode(null, FixedPort(0)).joinToken)
  }

  @Test
  fun `reads flags written as words or numbers`() {
    // Trimmed, case-insensitive words and the digits 1 and 0 parse; yes and null give null.
    for ((text, flag) in listOf("true" to true, " TRUE " to true, "1" to true, "False" to false, "0" to false, "yes" to null, null to null)) {
      assertEquals(flag, UnattendedModeManagerImpl.toBooleanWithNumerics(text), "$text")
    }
  }
}
