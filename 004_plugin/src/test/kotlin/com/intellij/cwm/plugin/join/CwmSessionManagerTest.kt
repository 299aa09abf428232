/*
 * Checks the concurrent guest limit with the registry key set to 1 through a system property. The
 * host alone is below the limit, one guest in the project reaches it, and disconnecting that guest
 * brings the count back below it.
 */
package com.intellij.cwm.plugin.join

import com.intellij.cwm.plugin.common.connection.GuestTerminationReasonsData
import com.intellij.openapi.client.ClientAppSessionImpl
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.testFramework.TestApplication
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CwmSessionManagerTest : TestApplication() {
  @Test
  fun `is at the limit while the project has as many guests as allowed, and below it once one is disconnected`() {
    System.setProperty("cwm.concurrent.guests.limit", "1")
    val project = ProjectImpl(app, dir)
    val manager = CwmSessionManager.getInstance(project)
    // Makes two app sessions named "true" and "false"; the same boolean is passed as isController,
    // so the first session is the host.
    val (host, guest) = listOf(true, false).map { ClientAppSessionImpl("$it", it) }
    listOf(host, guest).forEach { app.getService(ClientSessionsManager::class.java).registerSession(LifetimeDefinition(), it) }
    host.openProject(project)
    assertFalse(manager.isAtConcurrentGuestLimit(project))

    val guestInProject = guest.openProject(project)
    assertTrue(manager.isAtConcurrentGuestLimit(project))

    manager.disconnectClient(guestInProject, GuestTerminationReasonsData("The host ended the session"))
    assertFalse(manager.isAtConcurrentGuestLimit(project))
    System.clearProperty("cwm.concurrent.guests.limit")
  }
}
