/*
 * Exercises the starter registered under the unattendedRegisterBackendLocation command, both as an
 * IDE start and as a command line sent to a running IDE. A direct start must leave a symbolic link
 * named ide in the given folder, pointing to the IDE home, and must request the application's
 * exit.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.ide.findStarter
import com.intellij.openapi.application.ModernApplicationStarter
import com.intellij.openapi.application.PathManager
import com.intellij.testFramework.TestApplication
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class UnattendedRegisterBackendLocationStarterTest : TestApplication() {
  private fun starter() = findStarter("unattendedRegisterBackendLocation") as ModernApplicationStarter

  @Test
  fun `makes the folder with a link to the IDE home, then exits`() = runBlocking {
    val backends = dir.resolve("backends/new")
    starter().start(listOf("unattendedRegisterBackendLocation", backends.toString()))

    val link = backends.resolve("ide")
    assertTrue(Files.isSymbolicLink(link))
    assertEquals(Path.of(PathManager.getHomePath()), Files.readSymbolicLink(link))
    assertTrue(app.exitRequested)
  }

  @Test
  fun `answers an error when there is no folder or the link exists`() = runBlocking {
    val starter = starter()
    assertEquals(1, starter.processExternalCommandLine(listOf("unattendedRegisterBackendLocation"), null).exitCode)

    val args = listOf("unattendedRegisterBackendLocation", "backends")
    // The relative folder is resolved against the current directory passed as the second argument,
    // which is why the later message must name dir/backends/ide.
    assertEquals(0, starter.processExternalCommandLine(args, dir.toString()).exitCode)
    // The second run finds the link already in place and must fail with 1.
    val again = starter.processExternalCommandLine(args, dir.toString())
    assertEquals(1, again.exitCode)
    assertTrue(again.message!!.contains(dir.resolve("backends/ide").toString()))
  }
}
