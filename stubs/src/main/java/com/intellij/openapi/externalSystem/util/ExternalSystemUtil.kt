// Stand-in for the host's Maven and Gradle helpers: linking a new module is the host's engine and does nothing here.
package com.intellij.openapi.externalSystem.util

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

object ExternalSystemUtil {
  @JvmStatic
  fun configureNewModule(module: Module, isCreatingNewProject: Boolean, isMavenModule: Boolean) {}

  /** Runs [task] later on the EDT. */
  @JvmStatic
  fun invokeLater(project: Project, task: Runnable) = ApplicationManager.getApplication().invokeLater(task)
}
