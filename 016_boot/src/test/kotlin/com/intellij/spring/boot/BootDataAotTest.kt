/*
 * Tests the Spring Data AOT features against the UserRepository declared in setup. One test checks
 * the inlay hint that shows a method's query from the AOT JSON. The other checks the gutter mark
 * that leads to the generated AOT class, which appears only while the system property
 * spring.boot.data.aot is "true". Each test adds its own AOT file, and the property is cleared
 * after every test.
 */
package com.intellij.spring.boot

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.codeInsight.hints.InlayHintsProvider
import com.intellij.codeInsight.hints.InlayHintsSink
import com.intellij.codeInsight.hints.NoSettings
import com.intellij.codeInsight.hints.presentation.InsetInlayPresentation
import com.intellij.codeInsight.hints.presentation.TextInlayPresentation
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiJavaFile
import com.intellij.spring.gutter.SpringBeanClassLineMarkerProvider
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class BootDataAotTest : BootTestProject() {
  private lateinit var repository: PsiJavaFile

  @BeforeEach
  fun addRepository() {
    // Declaring Repository and CrudRepository makes UserRepository an inheritor of Repository
    // through CrudRepository.
    addFile("lib/org/springframework/data/repository/Repository.java", "package org.springframework.data.repository; public interface Repository<T, ID> {}")
    addFile("lib/org/springframework/data/repository/CrudRepository.java",
            "package org.springframework.data.repository; public interface CrudRepository<T, ID> extends Repository<T, ID> {}")
    // findByName is declared first, and the hint test relies on that through methods.first().
    repository = addFile("src/main/java/demo/UserRepository.java", """
      package demo;
      import org.springframework.data.repository.CrudRepository;
      public interface UserRepository extends CrudRepository<User, Long> {
        User findByName(String name);
        long countByAge(int age);
      }""") as PsiJavaFile
    // Service is an interface that is not a repository, so the gutter test expects no mark on it.
    addFile("src/main/java/demo/Service.java", "package demo; public interface Service {}")
  }

  @AfterEach
  fun clearFlag() {
    // Clearing the property stops it from reaching the next test, whose first assertion expects no
    // marks.
    System.clearProperty("spring.boot.data.aot")
  }

  @Test
  fun `a derived query method shows the query of the AOT JSON above it`() {
    // countByAge has no "query" member, so only findByName should get a hint.
    addFile("src/main/resources/demo/UserRepository.json", """
      {"name": "demo.UserRepository", "methods": [{"name": "findByName", "query": {"query": "SELECT u FROM User u WHERE u.name = :name"}},
                                                  {"name": "countByAge"}]}""")
    @Suppress("UNCHECKED_CAST")
    val provider = ExtensionPointName<InlayHintsProvider<NoSettings>>("com.intellij.codeInsight.inlayProvider").extensionList.single()
    val editor = EditorImpl(repository)
    val hints = mutableListOf<Pair<Int, String>>()
    // Records each block hint as (offset, text) by unwrapping the inset presentation to its text;
    // a presentation of any other shape makes the cast throw.
    val sink = object : InlayHintsSink {
      override fun addBlockElement(offset: Int, relatesToPrecedingText: Boolean, showAbove: Boolean, priority: Int,
                                   presentation: com.intellij.codeInsight.hints.presentation.InlayPresentation) {
        hints += offset to ((presentation as InsetInlayPresentation).presentation as TextInlayPresentation).text
      }
    }
    val collector = provider.getCollectorFor(repository, editor, provider.createSettings(), sink)!!

    walk(repository) { collector.collect(it, editor, sink) }

    val method = repository.classes.single().methods.first()
    // Expects exactly one hint, at the start offset of findByName, showing the query as an @Query
    // annotation.
    assertEquals(listOf(method.textRange.startOffset to "@Query(\"SELECT u FROM User u WHERE u.name = :name\")"), hints)
  }

  @Test
  fun `a repository with a generated AOT class gets a gutter mark leading to it, while the registry flag is on`() {
    // The generated class is named after the repository plus "Impl__Aot".
    addFile("src/main/java/demo/UserRepositoryImpl__Aot.java", "package demo; public class UserRepositoryImpl__Aot {}")
    val provider = ExtensionPointName<LineMarkerProvider>("com.intellij.codeInsight.lineMarkerProvider").extensionList
      .filterIsInstance<SpringBeanClassLineMarkerProvider>().single()
    // Gathers every element of every project file and hands them to collectSlowLineMarkers in a
    // single call.
    fun marks(): List<LineMarkerInfo<*>> {
      val elements = mutableListOf<PsiElement>()
      module.project.let { com.intellij.psi.PsiManager.getInstance(it).files }.forEach { file -> walk(file) { elements += it; true } }
      return mutableListOf<LineMarkerInfo<*>>().also { provider.collectSlowLineMarkers(elements, it) }
    }
    // With the property unset there are no marks, even though the AOT class exists.
    assertEquals(emptyList<Any>(), marks())

    System.setProperty("spring.boot.data.aot", "true")
    // single() also checks that no other class, Service or the AOT class included, gets a mark.
    val mark = marks().single()

    // The mark sits on the repository's name identifier, the element
    // SpringBeanClassLineMarkerProvider passes to the markers.
    assertEquals(repository.classes.single().nameIdentifier, mark.element)
    assertEquals("Navigate to the AOT-generated repository implementation", mark.lineMarkerTooltip)
    // The mark leads only to the generated class.
    assertEquals(listOf("demo.UserRepositoryImpl__Aot"), mark.targets.map { (it as com.intellij.psi.PsiClass).qualifiedName })
  }
}
