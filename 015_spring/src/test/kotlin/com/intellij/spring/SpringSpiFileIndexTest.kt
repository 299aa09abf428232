/*
 * Tests getSpiIndexClasses, which returns the classes that one key of the indexed spring factories
 * files lists within a scope.
 */
package com.intellij.spring

import com.intellij.psi.search.GlobalSearchScope
import com.intellij.spring.spi.getSpiIndexClasses
import com.intellij.testFramework.TestApplication
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class SpringSpiFileIndexTest : TestApplication() {
  @Test
  fun `the classes a key of spring factories lists, in META-INF and META-INF spring only`() {
    val module = springModule()
    val key = "org.springframework.context.ApplicationListener"
    module.addFile("src/main/java/shop/A.java", "package shop; public class A {}")
    module.addFile("src/main/java/shop/B.java", "package shop; public class B {}")
    // The value continues onto the next line, and shop.Missing has no class, so only shop.A comes
    // from this file. shop.B sits under other.Key and does not count here.
    module.addFile("src/main/resources/META-INF/spring.factories", "$key=shop.A,\\\n  shop.Missing\nother.Key=shop.B")
    // A factories file under META-INF/spring adds shop.B. config/spring.factories lies outside
    // META-INF, so its shop.A is not counted again.
    module.addFile("src/main/resources/META-INF/spring/aot.factories", "$key=shop.B")
    module.addFile("src/main/resources/config/spring.factories", "$key=shop.A")

    val classes = getSpiIndexClasses(module.project, GlobalSearchScope.allScope(module.project), key)

    assertEquals(setOf("shop.A", "shop.B"), classes.map { it.qualifiedName }.toSet())
    // A size of 2 shows that the unresolved name is dropped and that no class repeats.
    assertEquals(2, classes.size)
  }

  @Test
  fun `no META-INF package, no classes`() {
    val module = springModule()
    // A spring.factories file at the resource root, outside META-INF, contributes nothing.
    module.addFile("src/main/resources/spring.factories", "k=shop.A")
    assertEquals(emptyList<Any>(), getSpiIndexClasses(module.project, GlobalSearchScope.allScope(module.project), "k"))
  }
}
