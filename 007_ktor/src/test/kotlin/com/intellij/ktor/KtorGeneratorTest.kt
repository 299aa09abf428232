/*
 * Tests the project generator and the plugin helpers against a local generator server. The server
 * is started before each test, and its URL reaches KtorGeneratorWebAPI through the system property
 * named by URL_KEY. Both the server and the property are undone after the test. The tests cover
 * generating a project, the selection links between plugin models, the cached plugin list, and the
 * helpers that offer a module's installable plugins.
 */
package com.intellij.ktor

import com.intellij.ide.util.projectWizard.ModuleBuilder
import com.intellij.ktor.initializr.KtorGeneratorWebAPI
import com.intellij.ktor.initializr.json.KtorPluginSearchResult
import com.intellij.ktor.initializr.json.ProjectSettings
import com.intellij.ktor.initializr.json.SelectedProjectConfiguration
import com.intellij.ktor.initializr.plugins.KtorPluginModel
import com.intellij.ktor.plugins.add.KtorPluginsService
import com.intellij.ktor.plugins.add.completionInstallBlock
import com.intellij.ktor.plugins.add.completionName
import com.intellij.ktor.plugins.add.extractDependenciesFromPlugins
import com.intellij.ktor.plugins.add.getInstallablePlugins
import com.intellij.ktor.utils.KtorVersionModel
import com.intellij.openapi.application.impl.ApplicationImpl
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.module.impl.ModuleImpl
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.util.Disposer
import com.intellij.testFramework.TestApplication
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import standin.ktor.generator.KtorGeneratorServer
import java.io.IOException
import kotlin.io.path.readText

class KtorGeneratorTest : TestApplication() {
  private lateinit var server: KtorGeneratorServer

  @BeforeEach
  fun startGenerator() {
    server = KtorGeneratorServer.start()
    System.setProperty(KtorGeneratorWebAPI.URL_KEY, server.url)
  }

  @AfterEach
  fun stopGenerator() {
    server.close()
    // Cleared so that a later test can't point at a closed server.
    System.clearProperty(KtorGeneratorWebAPI.URL_KEY)
  }

  @Test
  fun `the wizard's builder is refused by the licence check, the generator unpacks the project with the plugins required`() {
    val failure = assertThrows<Exception> { ExtensionPointName<ModuleBuilder>("com.intellij.moduleBuilder").extensionList }
    // The message is searched along the whole chain of causes, since the failure may arrive
    // wrapped.
    assertTrue(generateSequence<Throwable>(failure) { it.cause }.any { it.message == "This plugin needs a licensed product" })

    // Gradle Kotlin script, Ktor 3.1.2 and Netty, given by the generator's option ids.
    val settings = ProjectSettings("demo", "com.example.demo", "GRADLE_KTS", "3.1.2", "NETTY")
    val generator = KtorGeneratorWebAPI.getInstance()
    // Writes the project into dir, with ktor-jackson as the only plugin asked for and samples off.
    generator.postGenerateProject(SelectedProjectConfiguration(settings, listOf("ktor-jackson"), false, "YAML"), dir.toString(), EmptyProgressIndicator())
    val build = dir.resolve("build.gradle.kts").readText()
    assertTrue("implementation(\"io.ktor:ktor-serialization-jackson:3.1.2\")" in build, build)
    // content-negotiation was not asked for, but it is in the build because ktor-jackson requires
    // it.
    assertTrue("io.ktor:ktor-server-content-negotiation:3.1.2" in build, build)
    val module = dir.resolve("src/main/kotlin/com/example/demo/Application.kt").readText()
    assertTrue("install(ContentNegotiation) {\n        jackson()\n    }" in module, module)
    // With YAML configuration, application.yaml lists the module by its full name,
    // ApplicationKt.module in the project's package.
    assertTrue("- com.example.demo.ApplicationKt.module" in dir.resolve("src/main/resources/application.yaml").readText())

    // An unknown plugin id fails the request with an IOException that carries the server's
    // message.
    val unknown = assertThrows<IOException> {
      generator.postGenerateProject(SelectedProjectConfiguration(settings, listOf("nope"), false, "YAML"), dir.toString(), EmptyProgressIndicator())
    }
    assertEquals("Unknown plugin: nope", unknown.message)
  }

  @Test
  fun `selecting a plugin selects the plugins it requires, unselecting one unselects the plugins that require it`() {
    // c requires b and b requires a, while d stands alone.
    val plugins = listOf(KtorPluginSearchResult("a", "A"), KtorPluginSearchResult("b", "B", requiredPluginIds = listOf("a")),
                         KtorPluginSearchResult("c", "C", requiredPluginIds = listOf("b")), KtorPluginSearchResult("d", "D"))
    val factory = KtorPluginModel.Factory()
    val models = plugins.map { factory.findOrCreate(it, plugins) }
    // Selecting c also selects b and a through the chain; d stays off.
    models[2].changeSelection()
    assertEquals(listOf(true, true, true, false), models.map { it.selected })
    // a is on, so this call unselects it, then b, which requires a, then c, which requires b.
    models[0].changeSelection()
    assertEquals(listOf(false, false, false, false), models.map { it.selected })
    // c's required plugins come nearest first: b, then a.
    assertEquals(listOf("b", "a"), models[2].findRecursivelyRequiredPlugins().map { it.id })
  }

  @Test
  fun `the plugin list is fetched from the generator once, then read from the cache, also for a pre-release of the same version`() {
    val version = KtorVersionModel.parseVersion("3.1.2")!!
    // The first call fetches six descriptors for 3.1.2 from the server.
    assertEquals(6, KtorPluginsService.getInstance().getOrForceUpdateForVersion(version).size)
    // With the server closed and the application restarted, the next call can only be answered
    // from what was kept before.
    server.close()
    Disposer.dispose(app)
    app = ApplicationImpl.start(headless = true, unitTestMode = true)

    // An EAP of 3.1.2 is asked for, and the list kept for 3.1.2 is returned.
    val cached = KtorPluginsService.getInstance().getOrForceUpdateForVersion(KtorVersionModel.parseVersion("3.1.2-eap-123")!!)
    assertEquals("Routing", cached.first().pluginName)
    assertEquals(version, KtorPluginsService.getMaxAvailableKtorVersion())
  }

  @Test
  fun `the add-plugin helpers offer the module's installable plugins by target with their dependencies`() {
    // The module belongs to a project rooted at dir and gets ktor-server-core 3.1.2 as a library.
    val module = ModuleImpl("server", ProjectImpl(app, dir))
    ModuleRootManager.getInstance(module).addLibrary("io.ktor:ktor-server-core:3.1.2")
    // Fills the plugin list for 3.1.2 before the helpers read it.
    KtorPluginsService.getInstance().getOrForceUpdateForVersion(KtorVersionModel.parseVersion("3.1.2")!!)

    val plugins = getInstallablePlugins(module)
    // Plugins are split by their target, so the client's Logging plugin is kept apart from the
    // three server plugins.
    assertEquals(listOf("Routing", "ContentNegotiation: Jackson", "CallLogging"), plugins.serverPlugins.map { it.completionName })
    assertEquals(listOf("Logging"), plugins.clientPlugins.map { it.completionName })
    // The completion's install block is the plugin's install recipe, indented by two spaces.
    assertEquals("install(ContentNegotiation) {\n  jackson()\n}", plugins.serverPlugins[1].completionInstallBlock)
    val dependencies = plugins.serverPlugins.extractDependenciesFromPlugins()
    // The three server plugins give four dependencies; only the last has its own version, 1.5.18,
    // and the rest have null.
    assertEquals(listOf(null, null, null, "1.5.18"), dependencies.map { it.coordinates.version })
    // content-negotiation is not among the dependencies, although the Jackson plugin pulls it in
    // when a project is generated.
    assertFalse(dependencies.any { it.coordinates.artifactId == "ktor-server-content-negotiation" })
  }
}
