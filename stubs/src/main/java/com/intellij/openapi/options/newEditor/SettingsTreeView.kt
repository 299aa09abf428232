// Stand-in for the host's settings tree: the project a page belongs to.
package com.intellij.openapi.options.newEditor

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project

object SettingsTreeView {
  /** The project of the page: the one given, as the stand-in keeps no project per page. */
  @JvmStatic
  fun prepareProject(project: Project?, configurable: Configurable?): Project? = project
}
