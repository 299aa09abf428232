/*
 * Tests the logical-structure providers for Spring Boot configuration files. Before each test, a
 * ServerProperties class and a metadata file are added. The metadata declares the typed groups
 * server and spring.datasource, the untyped group logging, and two defaults. Each test writes
 * application.properties, asks a provider for its elements and turns them into strings: a group
 * becomes prefix(children), a profile becomes "profile name(children)", and a property becomes
 * name=value. presentationName gets a provider's display name by creating the PresentationProvider
 * named in the provider's @Presentation annotation.
 */
package com.intellij.spring.boot

import com.intellij.ide.presentation.Presentation
import com.intellij.ide.presentation.PresentationProvider
import com.intellij.lang.properties.psi.PropertiesFile
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.spring.boot.application.structure.ApplicationDefaultPropertiesElementsProvider
import com.intellij.spring.boot.application.structure.ApplicationPropertiesLogicalElementsProvider
import com.intellij.spring.boot.application.structure.SpringBootConfiguredPropertiesProvider
import com.intellij.spring.boot.model.logical.ApplicationConfigLogicalGroup
import com.intellij.spring.boot.model.logical.ApplicationConfigPropertyLogicalModel
import com.intellij.spring.boot.model.logical.ApplicationPropertiesLogicalSpringProfile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class BootStructureTest : BootTestProject() {
  /**
   * Read on every access, and typed as Any, so each test filters the extension list by provider
   * class.
   */
  private val providers get() = ExtensionPointName<Any>("com.intellij.logicalStructure.elementsProvider").extensionList

  @BeforeEach
  fun addMetadata() {
    // Only this class gets a source file. The metadata also names demo.DataSourceProperties, which
    // has no source here.
    addFile("src/main/java/demo/ServerProperties.java", "package demo; public class ServerProperties { private int port; private String address; }")
    addFile("src/main/resources/META-INF/spring-configuration-metadata.json", """
      {"groups": [{"name": "server", "type": "demo.ServerProperties"}, {"name": "spring.datasource", "type": "demo.DataSourceProperties"},
                  {"name": "logging"}],
       "properties": [{"name": "server.port", "sourceType": "demo.ServerProperties", "defaultValue": 8080},
                      {"name": "server.address", "sourceType": "demo.ServerProperties"},
                      {"name": "spring.datasource.url", "sourceType": "demo.DataSourceProperties"},
                      {"name": "spring.datasource.username", "sourceType": "demo.DataSourceProperties", "defaultValue": "sa"},
                      {"name": "logging.file.name"}]}""")
  }

  private fun structure(text: String): List<Any> {
    // Every call writes the same path. single() fails unless exactly one
    // ApplicationPropertiesLogicalElementsProvider is registered.
    val file = addFile("src/main/resources/application.properties", text) as PropertiesFile
    return providers.filterIsInstance<ApplicationPropertiesLogicalElementsProvider>().single().getElements(file)
  }

  /**
   * Any element that is not a group or a profile must be a property model, or the cast fails the
   * test.
   */
  private fun render(element: Any): String = when (element) {
    is ApplicationConfigLogicalGroup -> "${element.prefix}(${element.children.joinToString { render(it) }})"
    is ApplicationPropertiesLogicalSpringProfile -> "profile ${element.profile}(${element.children.joinToString { render(it) }})"
    else -> (element as ApplicationConfigPropertyLogicalModel).let { "${it.name}=${it.value}" }
  }

  @Test
  fun `a properties file in groups by metadata, sorted, and split at a profile, a group without a type shown once`() {
    // The lines after on-profile=dev belong to that profile, and list[0] and list[1] are two
    // indices of one key.
    val elements = structure("""
      server.port=9090
      spring.datasource.url=jdbc:h2:mem:db
      debug=true
      logging.file.name=app.log
      list[0]=a
      list[1]=b
      spring.config.activate.on-profile=dev
      server.address=localhost""")

    // The metadata groups come first, sorted by prefix (logging, server, spring.datasource), not
    // in file order. The keys outside any group follow, the two indices are merged into list=[a,
    // b], and the profile comes last. The untyped logging group appears once.
    assertEquals(listOf("logging(file.name=app.log)", "server(port=9090)", "spring.datasource(url=jdbc:h2:mem:db)", "debug=true", "list=[a, b]",
                        "profile dev(server(address=localhost))"), elements.map(::render))
  }

  @Test
  fun `a multi-document file keeps each document's keys, under its profile`() {
    // The #--- lines split the file into three documents. Only the second and third activate a
    // profile.
    val elements = structure("""
      server.port=8080
      #---
      spring.config.activate.on-profile=dev
      server.port=9090
      #---
      spring.config.activate.on-profile=prod
      server.port=80""")

    // server.port appears three times: once in the document without a profile, and once under each
    // profile.
    assertEquals(listOf("server(port=8080)", "profile dev(server(port=9090))", "profile prod(server(port=80))"), elements.map(::render))
  }

  @Test
  fun `a group shows the keys of its metadata that the file does not set, with their defaults`() {
    // single() also checks that the file produces exactly one top-level element.
    val group = structure("spring.datasource.url=jdbc:h2:mem:db").single() as ApplicationConfigLogicalGroup
    val provider = providers.filterIsInstance<ApplicationDefaultPropertiesElementsProvider>().single()

    // url is set in the file, so the only key left to show is username, with its metadata default
    // sa.
    assertEquals(listOf("spring.datasource.username=sa"), provider.getElements(group).map(::render))
    assertEquals("Default properties", presentationName(provider))
  }

  @Test
  fun `a properties class lists the keys that the configuration files and their imports set, test files aside`() {
    // The import uses optional:classpath:, and other=1 belongs to no metadata group of
    // ServerProperties.
    addFile("src/main/resources/application.properties", "server.port=9090\nspring.config.import=optional:classpath:extra.properties\nother=1")
    addFile("src/main/resources/extra.properties", "server.address=localhost")
    // Sets server.port under the test resources root, and the expected result leaves it out.
    addFile("src/test/resources/application.properties", "server.port=1")
    val serverProperties = JavaPsiFacade.getInstance(module.project).findClass("demo.ServerProperties", GlobalSearchScope.allScope(module.project))!!
    val provider = providers.filterIsInstance<SpringBootConfiguredPropertiesProvider>().single()

    val keys = provider.getElements(serverProperties)

    // port comes from the main file and address from the imported file. The test file's value 1
    // does not appear.
    assertEquals(listOf("server.port" to "9090", "server.address" to "localhost"),
                 keys.map { it.key.name to (it.pair.first as com.intellij.lang.properties.IProperty).value })
    // Each key resolves to the ServerProperties field named after its last segment.
    assertEquals(listOf("port", "address"), keys.map { (it.key.declaration as com.intellij.psi.PsiField).name })
    assertEquals("Configured properties", presentationName(provider))
  }

  @Suppress("UNCHECKED_CAST")
  private fun presentationName(provider: Any): String? =
    (provider.javaClass.getAnnotation(Presentation::class.java).provider.java.getDeclaredConstructor().newInstance() as PresentationProvider<Any>).getName(provider)
}
