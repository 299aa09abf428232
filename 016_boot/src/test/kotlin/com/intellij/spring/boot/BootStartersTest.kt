/*
 * Tests the Edit Spring Boot Starters action against a local starters server. Before each test the
 * server starts, both starter properties point at its URL, and dialogs answer OK. Each test then
 * runs the action with a preset choice of starter ids and compares the libraries that the module
 * gained. The base module already has spring-boot-starter-web. Teardown closes the server and
 * resets the properties, the test dialog and the preset choice, because all of them are
 * process-wide static state that the next test would otherwise inherit.
 */
package com.intellij.spring.boot

import com.intellij.microservices.jvm.dependencies.FrameworkDependenciesDialog
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.module.impl.ModuleImpl
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.ui.TestDialog
import com.intellij.openapi.ui.TestDialogManager
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import standin.spring.initializr.StartersServer
import java.nio.file.Files

class BootStartersTest : BootTestProject() {
  private lateinit var server: StartersServer

  @BeforeEach
  fun startServer() {
    server = StartersServer.start()
    // Both properties lead to the same server, so the primary and the fallback metadata are served
    // from one place.
    System.setProperty("spring.initializr.url", server.url)
    System.setProperty("spring.boot.starter.fallback.host", server.url)
    TestDialogManager.setTestDialog(TestDialog.OK)
    // Because web is already a library, choosing "web" later must add nothing.
    ModuleRootManager.getInstance(module).addLibrary("org.springframework.boot:spring-boot-starter-web:3.3.1")
  }

  @AfterEach
  fun stopServer() {
    server.close()
    System.clearProperty("spring.initializr.url")
    System.clearProperty("spring.boot.starter.fallback.host")
    TestDialogManager.setTestDialog(null)
    FrameworkDependenciesDialog.testChoice = emptySet()
  }

  private fun editStarters(module: Module, vararg chosen: String): List<String> {
    val libraries = ModuleRootManager.getInstance(module).libraries.toList()
    // Stands in the dialog's place as the user's selection, so the action runs without any
    // interaction.
    FrameworkDependenciesDialog.testChoice = chosen.toSet()
    // Answers only the MODULE key and gives null for every other key.
    val context = DataContext { if (it == PlatformCoreDataKeys.MODULE.name) module else null }
    ActionManager.getInstance().getAction("SpringBoot.EditStarters")!!.actionPerformed(AnActionEvent(context, Presentation(), "EditorPopup"))
    // Subtracting the snapshot leaves only the libraries the action added, in the order the root
    // manager lists them.
    return ModuleRootManager.getInstance(module).libraries - libraries
  }

  /**
   * A separate module whose only library is spring-boot at the given version, so the action sees
   * that Boot version instead of 3.3.1.
   */
  private fun bootModule(version: String): Module = ModuleManager.getInstance(module.project).addModule(ModuleImpl("boot-$version", module.project))
    .also { ModuleRootManager.getInstance(it).addLibrary("org.springframework.boot:spring-boot:$version") }

  @Test
  fun `the chosen starters that the server offers for the module's Boot version are added, mapped, and once only`() {
    // For 3.3.1, web is already present, htmx maps to a coordinate with its own group and version,
    // data-jpa is added without a version, and geode and native are dropped.
    assertEquals(listOf("io.github.wimdeblauwe:htmx-spring-boot:3.4.1", "org.springframework.boot:spring-boot-starter-data-jpa"),
                 editStarters(module, "web", "data-jpa", "htmx", "geode", "native"))
  }

  @Test
  fun `a Boot version out of the server's range takes the newest fallback metadata not above it, or fails`() {
    // With 3.1.5 only geode resolves, as spring-geode-starter 1.7.5, and htmx is left out.
    assertEquals(listOf("org.springframework.geode:spring-geode-starter:1.7.5"), editStarters(bootModule("3.1.5"), "geode", "htmx"))

    // With 2.6.0 nothing is added, and the refusal shows up only as a message dialog in the host
    // log.
    assertEquals(emptyList<String>(), editStarters(bootModule("2.6.0"), "geode"))
    assertTrue(Files.readString(dir.resolve("log/host.log")).contains(
      "Message dialog 'Edit Spring Boot Starters': Spring Boot 2.6.0 is not supported by the starters metadata"))
  }
}
