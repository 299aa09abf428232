package com.jetbrains.rdserver.projectView

import com.intellij.ide.projectView.ProjectView
import com.intellij.openapi.client.ClientProjectSession
import com.jetbrains.rd.ide.model.ProjectViewPaneModel
import com.jetbrains.rd.ide.model.projectViewModel
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.ui.icons.toModel
import com.jetbrains.rdserver.core.protocolModel

/**
 * Serves a client the panes of its project's view (a per-client project service): each pane with a tree is published
 * in the client's project-view model and bound to it while the service lives.
 */
class BackendProjectViewHost(private val session: ClientProjectSession) : LifetimedService() {
  init {
    for (pane in ProjectView.getInstance(session.project).getPanes()) {
      // Panes without a tree are not published.
      val tree = pane.tree ?: continue
      val model = ProjectViewPaneModel(pane.id, pane.weight, pane.title, pane.icon?.toModel(), "", false)
      // Keyed by pane id, so a second pane with the same id replaces the first model.
      session.protocolModel.projectViewModel.panes[pane.id] = model
      // The binding ends with the service's lifetime.
      BackendProjectViewPaneBinding(session, serviceLifetime, tree.model, model)
    }
  }
}
