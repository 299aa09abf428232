// Stand-in for the host's grouping of a project's modules: all of them, as the module manager has them.
package com.intellij.openapi.module

import com.intellij.openapi.project.Project

class ModuleGrouper private constructor(private val project: Project) {
  val allModules: List<Module>
    get() = ModuleManager.getInstance(project).modules.toList()

  companion object {
    @JvmStatic
    fun instanceFor(project: Project): ModuleGrouper = ModuleGrouper(project)
  }
}
