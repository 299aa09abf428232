/*
 * Checks that the only registered PersistenceUnitPropertiesProvider turns a Spring application.yml
 * into JPA persistence-unit properties. spring.datasource.url maps to javax.persistence.jdbc.url
 * and username to javax.persistence.jdbc.user. ${DB_HOST:localhost} is replaced by its default,
 * while ${DB} keeps its text because it has no default.
 */
package com.intellij.jpa

import com.intellij.openapi.module.impl.ModuleImpl
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.psi.impl.source.PsiManagerImpl
import com.intellij.testFramework.TestApplication
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class YamlUnitPropertiesProviderTest : TestApplication() {
  @Test
  fun `reads the data source of application yml in JPA notation with defaults substituted`() {
    val project = ProjectImpl(app, dir)
    val module = ModuleImpl("shop", project)
    val files = PsiManagerImpl.getInstance(project)
    // The ${'$'} escape puts a literal dollar sign into the raw string, so the YAML holds real
    // placeholders.
    files.addFile("/shop/src/main/resources/application.yml", """
      spring:
        datasource:
          url: "jdbc:postgresql://${'$'}{DB_HOST:localhost}:5432/${'$'}{DB}"
          username: shop
      server:
        port: 8080
    """.trimIndent(), module)
    // Only application.yml is expected as a profile key, so this second YAML file must yield no
    // profile.
    files.addFile("/shop/src/main/resources/other.yml", "server:\n  port: 8081\n", module)

    val provider = PersistenceUnitPropertiesProvider.EP_NAME.extensionList.single()
    val profiles = provider.getPropertyProfiles(module)

    assertEquals(setOf("application.yml"), profiles.keys)
    val properties = profiles.getValue("application.yml")
    assertEquals("jdbc:postgresql://localhost:5432/\${DB}", properties.getProperty("javax.persistence.jdbc.url"))
    assertEquals("shop", properties.getProperty("javax.persistence.jdbc.user"))
    // The YAML sets no password, so no password property is produced.
    assertNull(properties.getProperty("javax.persistence.jdbc.password"))
  }
}
