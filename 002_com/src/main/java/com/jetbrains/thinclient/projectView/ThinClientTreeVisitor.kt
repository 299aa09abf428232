package com.jetbrains.thinclient.projectView

import com.intellij.ui.tree.TreeVisitor
import com.jetbrains.rd.ide.model.ProjectViewPaneModel
import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode
import javax.swing.tree.TreePath

/** Finds the node with the given id, going only into the nodes on its way from the root. */
class ThinClientTreeVisitor(model: ProjectViewPaneModel, private val id: Int) : TreeVisitor {
  /**
   * The target's ancestors up to the top. Empty when the id is unknown or its node has no parent.
   */
  private val ancestors = generateSequence(model.nodes[id]?.parentId) { model.nodes[it]?.parentId }.toSet()

  override fun visit(path: TreePath): TreeVisitor.Action {
    val nodeId = (path.lastPathComponent as ThinClientProjectViewNode).id
    return when {
      // The root has no id and is always entered.
      nodeId == null -> TreeVisitor.Action.CONTINUE
      nodeId == id -> TreeVisitor.Action.INTERRUPT
      nodeId in ancestors -> TreeVisitor.Action.CONTINUE
      else -> TreeVisitor.Action.SKIP_CHILDREN
    }
  }
}
