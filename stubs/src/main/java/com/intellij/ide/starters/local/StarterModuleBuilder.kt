// Stand-in for the host's starter wizards' helpers. Setup and the build systems' import are the host's engine: they do
// nothing here.
package com.intellij.ide.starters.local

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

object StarterModuleBuilder {
  @JvmStatic
  fun setupProject(project: Project) {}

  @JvmStatic
  fun importModule(module: Module) {}
}
