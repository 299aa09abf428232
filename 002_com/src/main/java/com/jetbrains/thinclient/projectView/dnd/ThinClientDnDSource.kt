/*
 * Supplies drag data for a pane. A drag starts only when at least one project view node is
 * selected. The dragged object is the list of those nodes, which ThinClientDnDTarget reads back.
 */
package com.jetbrains.thinclient.projectView.dnd

import com.intellij.ide.dnd.DnDAction
import com.intellij.ide.dnd.DnDSource
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.jetbrains.thinclient.projectView.ThinClientProjectViewPane
import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode
import java.awt.Point

/** Drags the selected nodes of a pane. */
class ThinClientDnDSource(private val pane: ThinClientProjectViewPane) : DnDSource {
  /**
   * Other selected node types are filtered out, so a mixed selection drags only the project view
   * nodes.
   */
  private fun selected() = pane.getSelectedNodes(AbstractTreeNode::class.java).filterIsInstance<ThinClientProjectViewNode>()

  override fun canStartDragging(action: DnDAction, dragOrigin: Point): Boolean = selected().isNotEmpty()

  override fun startDragging(action: DnDAction, dragOrigin: Point): Any = selected()
}
