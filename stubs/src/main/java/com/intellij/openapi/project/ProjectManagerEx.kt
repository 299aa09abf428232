// Stand-in for the host's project manager that opens projects.
package com.intellij.openapi.project

import java.nio.file.Path

abstract class ProjectManagerEx : ProjectManager() {
  /** Opens the folder as a project and runs its startup activities; an open project is returned as it is. */
  abstract suspend fun openProject(path: Path): Project

  companion object {
    @JvmStatic
    fun getInstanceEx(): ProjectManagerEx = getInstance() as ProjectManagerEx
  }
}
