/*
 * Sets up a fresh project in the test directory before each test and exposes its single module
 * through module. addFile writes PSI files under /app into that module. walk checks a predicate
 * over a PSI subtree and stops at the first element that fails it.
 */
package com.intellij.spring.boot

import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.module.impl.ModuleImpl
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.source.PsiManagerImpl
import com.intellij.testFramework.TestApplication
import org.jetbrains.jps.model.java.JavaSourceRootType
import org.junit.jupiter.api.BeforeEach

/** A project with one module "app" (Java and resource roots) whose libraries are Spring and Spring Boot 3.3.1. */
abstract class BootTestProject : TestApplication() {
  lateinit var module: Module

  @BeforeEach
  fun createModule() {
    val project = ProjectImpl(app, dir)
    module = ModuleManager.getInstance(project).addModule(ModuleImpl("app", project))
    with(ModuleRootManager.getInstance(module)) {
      addSourceRoot("/app/src/main/java", JavaSourceRootType.SOURCE)
      // Resources are registered as a plain source root, so the properties and metadata files
      // there are part of the main sources.
      addSourceRoot("/app/src/main/resources", JavaSourceRootType.SOURCE)
      // A test source root, which lets code tell configuration files under src/test apart from the
      // main ones.
      addSourceRoot("/app/src/test/resources", JavaSourceRootType.TEST_SOURCE)
      addLibrary("org.springframework:spring-core:6.1.10")
      addLibrary("org.springframework.boot:spring-boot:3.3.1")
    }
  }

  /**
   * The path is relative to /app. trimIndent strips the common indentation of the raw strings the
   * tests pass in.
   */
  fun addFile(path: String, text: String): PsiFile = PsiManagerImpl.getInstance(module.project).addFile("/app/$path", text.trimIndent(), module)

  /** Visits [element] and the elements below it while [visit] returns true. */
  fun walk(element: PsiElement, visit: (PsiElement) -> Boolean): Boolean = visit(element) && element.children.all { walk(it, visit) }
}
