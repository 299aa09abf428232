/*
 * Tests two things: the external-system importer that builds a Spring facet from build-script
 * settings, and the runtime resolver service's path helpers.
 */
package com.intellij.spring

import com.intellij.facet.FacetManager
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.externalSystem.service.project.settings.FacetConfigurationImporter
import com.intellij.spring.facet.SpringFacet
import com.intellij.spring.runtime.SpringRuntimeResolverService
import com.intellij.testFramework.TestApplication
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class SpringFacetAndRuntimeTest : TestApplication() {
  @Test
  fun `the importer makes a Spring facet of the contexts a build script configures`() {
    val module = springModule()
    // The importer is the only registered facet importer that handles the "spring" kind.
    val importer = ExtensionPointName<FacetConfigurationImporter<*>>("com.intellij.externalSystem.facetConfigurationImporter").extensionList
      .single { it.canHandle("spring") }
    val cfg = mapOf("contexts" to listOf(mapOf("name" to "web", "parent" to "root", "file" to listOf("/a/web.xml", 1)),
                                         mapOf("name" to "root", "file" to "C:\\a\\root.xml")))

    val facet = importer.process(module, "Spring", cfg, FacetManager.getInstance(module)).single() as SpringFacet

    // File sets keep the order of the contexts, and web's parent, root, becomes its only
    // dependency.
    assertEquals(listOf("web", "root"), facet.fileSets.map { it.data.id })
    assertEquals(listOf("root"), facet.fileSets[0].data.dependencies)
    assertEquals(listOf("file:///a/web.xml"), facet.fileSets[0].files)
    assertEquals(listOf("file://C:/a/root.xml"), facet.fileSets[1].files)
  }

  @Test
  fun `the runtime service takes the path out of a resource description`() {
    val service = SpringRuntimeResolverService.getInstance()
    assertEquals("file:/a.xml", service.extractPath("URL [file:/a.xml]"))
    // With no closing bracket the path ends at the quote: "x [class path resource' y" gives "class
    // path resource".
    assertEquals("class path resource", service.extractPath("x [class path resource' y"))
    // An empty bracket and an unclosed one both give null.
    assertNull(service.extractPath("URL []"))
    assertNull(service.extractPath("URL ["))
    assertEquals("/a.xml", service.removeFileProtocol("file:///a.xml"))
  }
}
