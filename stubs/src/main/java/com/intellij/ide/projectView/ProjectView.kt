// Stand-in for the host's project view: the panes of a project's view, by id.
package com.intellij.ide.projectView

import com.intellij.ide.projectView.impl.AbstractProjectViewPane
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap

@Service(Service.Level.PROJECT)
class ProjectView {
  private val panes = ConcurrentHashMap<String, AbstractProjectViewPane>()

  fun addProjectPane(pane: AbstractProjectViewPane) {
    panes[pane.id] = pane
  }

  fun removeProjectPane(pane: AbstractProjectViewPane) {
    panes.remove(pane.id, pane)
  }

  fun getPanes(): List<AbstractProjectViewPane> = panes.values.sortedBy { it.weight }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): ProjectView = project.getService(ProjectView::class.java)
  }
}
