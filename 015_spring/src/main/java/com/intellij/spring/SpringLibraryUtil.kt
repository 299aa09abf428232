package com.intellij.spring

import com.intellij.java.library.JavaLibraryUtil
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

/** Whether a module or project has the Spring framework among its libraries. */
object SpringLibraryUtil {
  /**
   * These are the Maven coordinates of the core jar that marks a Spring library.
   */
  private const val SPRING_CORE = "org.springframework:spring-core"

  /**
   * A null module is passed on unchanged to JavaLibraryUtil.
   */
  @JvmStatic
  fun hasSpringLibrary(module: Module?): Boolean = JavaLibraryUtil.hasLibraryJar(module, SPRING_CORE)

  @JvmStatic
  fun hasSpringLibrary(project: Project): Boolean = JavaLibraryUtil.hasLibraryJar(project, SPRING_CORE)
}
