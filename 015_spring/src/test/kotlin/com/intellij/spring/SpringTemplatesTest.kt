/*
 * Tests the Spring file template group and the number of component templates the template
 * providers give for a module with and without the Spring library.
 */
package com.intellij.spring

import com.intellij.ide.fileTemplates.FileTemplateGroupDescriptor
import com.intellij.ide.fileTemplates.FileTemplateGroupDescriptorFactory
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.spring.templates.SpringTemplateProvider
import com.intellij.testFramework.TestApplication
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SpringTemplatesTest : TestApplication() {
  companion object {
    /**
     * Collects the name of every bean in the class's Spring model; the processor returns true so
     * that all beans are visited. SpringComponentActionsTest calls this too.
     */
    fun beanNames(psiClass: com.intellij.psi.PsiClass): List<String?> {
      val names = mutableListOf<String?>()
      com.intellij.spring.model.utils.SpringModelUtils.getInstance().getPsiClassSpringModel(psiClass).processAllBeans({ names += it.name; true }, false)
      return names
    }
  }

  @Test
  fun `the Spring group of the file templates lists the configuration and component templates`() {
    val factory = ExtensionPointName<FileTemplateGroupDescriptorFactory>("com.intellij.fileTemplateGroup").extensionList
      .single { it is SpringBeansTemplatesFactory }
    val group = factory.fileTemplatesDescriptor

    assertEquals("Spring", group.title)
    // The first two subgroups are read: the XML configuration templates first, then the component
    // templates.
    val (config, components) = group.templates.map { it as FileTemplateGroupDescriptor }
    assertEquals(listOf("spring-beans-1.x.xml", "spring-beans-2.x.xml", "spring-beans-schema.xml"), config.templates.map { it.fileName })
    // Each component template comes in a Java and a Kotlin form, listed side by side.
    assertEquals(listOf("Spring Component.java", "Spring Component.kt", "Spring Boot Test.java", "Spring Boot Test.kt", "Spring Service.java",
                        "Spring Service.kt", "Spring Configuration.java", "Spring Configuration.kt", "Spring Configuration Properties.java",
                        "Spring Configuration Properties.kt", "Spring Application.java", "Spring Application.kt"),
                 components.templates.map { it.fileName })
  }

  @Test
  fun `a module without the Spring library has no component templates`() {
    assertTrue(SpringTemplateProvider.getTemplates(springModule(spring = false)).isEmpty())
    // The module with the Spring library gets 7 descriptors, and the one without it gets none.
    assertEquals(7, SpringTemplateProvider.getTemplates(springModule()).size)
  }
}
