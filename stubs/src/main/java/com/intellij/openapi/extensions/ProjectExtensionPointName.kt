// Stand-in for the host's extension point whose extensions are asked for per project.
package com.intellij.openapi.extensions

import com.intellij.openapi.project.Project

class ProjectExtensionPointName<T : Any>(name: String) {
  private val point = ExtensionPointName<T>(name)

  /**
   * The project is ignored and app-level extensions come back, unlike the host, which keeps them
   * per project.
   */
  fun getExtensions(project: Project): List<T> = point.extensionList
}
