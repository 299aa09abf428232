package com.intellij.spring.boot

import com.intellij.microservices.jvm.dependencies.FrameworkDependenciesDialog
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.ui.TestDialog
import com.intellij.openapi.ui.TestDialogManager
import com.sun.net.httpserver.HttpServer
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files

class BootStartersTest : BootTestProject() {
  private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
  private val files = HashMap<String, String>()

  @BeforeEach
  fun startServer() {
    server.createContext("/") { exchange ->
      val body = files[exchange.requestURI.path]?.toByteArray()
      exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
      exchange.responseBody.use { if (body != null) it.write(body) }
    }
    server.start()
    val url = "http://localhost:${server.address.port}"
    System.setProperty("spring.initializr.url", url)
    System.setProperty("spring.boot.starter.fallback.host", url)
    TestDialogManager.setTestDialog(TestDialog.OK)
    ModuleRootManager.getInstance(module).addLibrary("org.springframework.boot:spring-boot-starter-web:3.3.1")
  }

  @AfterEach
  fun stopServer() {
    server.stop(0)
    System.clearProperty("spring.initializr.url")
    System.clearProperty("spring.boot.starter.fallback.host")
    TestDialogManager.setTestDialog(null)
    FrameworkDependenciesDialog.testChoice = emptySet()
  }

  private fun metadata(range: String, starters: String) =
    """{"configuration": {"env": {"platform": {"compatibilityRange": "$range"},
         "boms": {"spring-cloud": {"groupId": "org.springframework.cloud", "artifactId": "spring-cloud-dependencies",
                                   "mappings": [{"compatibilityRange": "[3.3.0,3.4.0-M1)", "version": "2023.0.3"}]}}}},
        "dependencies": {"content": [{"name": "All", "content": [$starters]}]}}"""

  private fun editStarters(vararg chosen: String): List<String> {
    FrameworkDependenciesDialog.testChoice = chosen.toSet()
    val context = DataContext { if (it == PlatformCoreDataKeys.MODULE.name) module else null }
    ActionManager.getInstance().getAction("SpringBoot.EditStarters")!!.actionPerformed(AnActionEvent(context, Presentation(), "EditorPopup"))
    return ModuleRootManager.getInstance(module).libraries.drop(3)
  }

  @Test
  fun `the chosen starters that the server offers for the module's Boot version are added, mapped, and once only`() {
    files["/metadata/client"] = metadata("[3.2.0,3.5.0-M1)", """
      {"id": "web", "name": "Spring Web", "groupId": "org.springframework.boot", "artifactId": "spring-boot-starter-web",
       "links": [{"rel": "guide", "href": "https://spring.io/guides/rest"}]},
      {"id": "data-jpa", "name": "Spring Data JPA", "groupId": "org.springframework.boot", "artifactId": "spring-boot-starter-data-jpa"},
      {"id": "old", "name": "Old", "groupId": "x", "artifactId": "old", "compatibilityRange": "[2.0.0,3.0.0)"},
      {"id": "cloud-x", "name": "Cloud X", "groupId": "org.springframework.cloud", "artifactId": "x", "bom": "spring-cloud",
       "mappings": [{"compatibilityRange": "[2.0.0,3.0.0)", "artifactId": "x-legacy"}, {"compatibilityRange": "3.3.0", "artifactId": "x-new", "version": "1.0"}]},
      {"id": "native", "name": "GraalVM", "groupId": "org.graalvm", "artifactId": "native"}""")

    assertEquals(listOf("org.springframework.boot:spring-boot-starter-data-jpa", "org.springframework.cloud:x-new:1.0"),
                 editStarters("web", "data-jpa", "old", "cloud-x", "native"))
  }

  @Test
  fun `a Boot version out of the server's range takes the newest fallback metadata not above it, or fails`() {
    files["/metadata/client"] = metadata("[3.4.0,3.5.0-M1)", "")
    files["/spring-boot/starters/metadata-versions.json"] = """{"versions": ["3.1.0", "3.2.0", "bad", "3.4.0"]}"""
    files["/spring-boot/starters/metadata-3.2.0.json"] = metadata("[3.2.0,3.4.0-M1)",
      """{"id": "legacy", "name": "Legacy", "groupId": "org.example", "artifactId": "legacy-starter"}""")
    assertEquals(listOf("org.example:legacy-starter"), editStarters("legacy"))

    files["/spring-boot/starters/metadata-versions.json"] = """{"versions": ["3.4.0"]}"""
    assertEquals(listOf("org.example:legacy-starter"), editStarters("legacy"))
    assertTrue(Files.readString(dir.resolve("log/host.log")).contains(
      "Message dialog 'Edit Spring Boot Starters': Spring Boot 3.3.1 is not supported by the starters metadata"))
  }
}
