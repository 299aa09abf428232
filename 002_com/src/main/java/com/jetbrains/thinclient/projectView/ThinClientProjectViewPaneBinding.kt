/*
 * Keeps the project view's panes in step with the backend's map of panes. A startup activity
 * subscribes to that map on the EDT. For each added or updated key it first removes and disposes
 * the pane built for that key, then creates a binding and adds its pane to the ProjectView. For a
 * removed key it only removes and disposes.
 */
package com.jetbrains.thinclient.projectView

import com.intellij.ide.projectView.ProjectView
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.lifetime
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.ide.model.ProjectViewPaneModel
import com.jetbrains.rd.ide.model.projectViewModel
import com.jetbrains.rd.util.reactive.IViewableMap
import com.jetbrains.rdclient.client.getFrontendProjectSession
import com.jetbrains.rdclient.client.getProtocolModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Binds one backend pane to the project view: the pane is created for the model and added while the model exists. */
class ThinClientProjectViewPaneBinding(val project: Project, val model: ProjectViewPaneModel) {
  /**
   * The pane is built on first read, which happens in the map handler when it is added to the
   * project view.
   */
  val pane: ThinClientProjectViewPane by lazy { ThinClientProjectViewPane(this) }

  /** When a project opens, binds each pane the backend has for it. */
  class BindPanesActivity : ProjectActivity {
    override suspend fun execute(project: Project) {
      val panes = project.getFrontendProjectSession().getProtocolModel().projectViewModel.panes
      // Maps each pane key to its live binding, so an update or removal of that key can find the
      // old pane to drop.
      val bindings = HashMap<String, ThinClientProjectViewPaneBinding>()
      withContext(Dispatchers.EDT) {
        panes.advise(project.lifetime) { event ->
          bindings.remove(event.key)?.let { old ->
            ProjectView.getInstance(project).removeProjectPane(old.pane)
            Disposer.dispose(old.pane)
          }
          // Add and update events carry a new value, which is why the non-null assertion holds
          // here.
          if (event !is IViewableMap.Event.Remove) {
            val binding = ThinClientProjectViewPaneBinding(project, event.newValueOpt!!)
            bindings[event.key] = binding
            ProjectView.getInstance(project).addProjectPane(binding.pane)
          }
        }
      }
    }
  }
}
