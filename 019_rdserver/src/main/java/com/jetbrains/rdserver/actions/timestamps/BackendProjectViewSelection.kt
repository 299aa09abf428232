package com.jetbrains.rdserver.actions.timestamps

import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.client.ClientProjectSession
import com.jetbrains.rdserver.projectView.BackendProjectViewPaneBinding

/** The nodes a client selected in a pane of its project view, by the ids that pane's binding gave them. */
class BackendProjectViewSelection(val paneId: String, val nodeIds: List<Int>) {
  fun getNodes(session: ClientProjectSession): List<AbstractTreeNode<*>> =
    BackendProjectViewPaneBinding.getInstance(session, paneId)?.getNodes(nodeIds).orEmpty()
}
