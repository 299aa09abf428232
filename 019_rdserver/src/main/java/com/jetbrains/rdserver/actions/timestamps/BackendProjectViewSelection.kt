package com.jetbrains.rdserver.actions.timestamps

import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.client.ClientProjectSession
import com.jetbrains.rdserver.projectView.BackendProjectViewPaneBinding

/** The nodes a client selected in its project view, by the ids the session's pane binding gave them. */
class BackendProjectViewSelection(val nodeIds: List<Int>) {
  fun getNodes(session: ClientProjectSession): List<AbstractTreeNode<*>> =
    BackendProjectViewPaneBinding.getInstance(session)?.getNodes(nodeIds).orEmpty()
}
