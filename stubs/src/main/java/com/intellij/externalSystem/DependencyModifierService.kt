// Stand-in for the host's service that edits the dependencies in a project's build files; no edit is called here.
package com.intellij.externalSystem

import com.intellij.openapi.project.Project

class DependencyModifierService private constructor(val project: Project) {
  companion object {
    @JvmStatic
    fun getInstance(project: Project) = DependencyModifierService(project)
  }
}
