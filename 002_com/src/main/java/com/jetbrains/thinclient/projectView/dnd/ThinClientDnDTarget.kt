/*
 * Accepts drops of project view nodes onto folders of the same pane and sends a Move file
 * operation to that pane's model. update and drop both find the folder under the point and the
 * dragged nodes through the same two helpers.
 */
package com.jetbrains.thinclient.projectView.dnd

import com.intellij.ide.dnd.DnDTarget
import com.jetbrains.rd.ide.model.ProjectViewFileOperation
import com.jetbrains.rd.ide.model.ProjectViewFileOperationKind
import com.jetbrains.thinclient.projectView.ThinClientProjectViewPane
import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode
import java.awt.Point

/** Drops dragged nodes of the same pane into the folder under the pointer: the backend moves them there. */
class ThinClientDnDTarget(private val pane: ThinClientProjectViewPane) : DnDTarget {
  private fun target(point: Point): ThinClientProjectViewNode? {
    val path = pane.tree.getPathForLocation(point.x, point.y) ?: return null
    // A node the tree's model calls a leaf is no target, so nodes can only be dropped onto a node
    // with children.
    return (path.lastPathComponent as? ThinClientProjectViewNode)?.takeIf { !pane.tree.model.isLeaf(it) }
  }

  /**
   * Nodes are compared to this pane's model by identity, so a drag from another pane is refused.
   */
  private fun dragged(attachedObject: Any?): List<ThinClientProjectViewNode> =
    (attachedObject as? List<*>)?.filterIsInstance<ThinClientProjectViewNode>()?.filter { it.paneModel === pane.binding.model }.orEmpty()

  override fun update(attachedObject: Any?, point: Point): Boolean = dragged(attachedObject).isNotEmpty() && target(point) != null

  override fun drop(attachedObject: Any?, point: Point) {
    val target = target(point) ?: return
    val nodes = dragged(attachedObject).mapNotNull { it.id }
    // Nodes without an id are skipped, and if none remain nothing fires.
    if (nodes.isNotEmpty()) pane.binding.model.fileOperation.fire(ProjectViewFileOperation(ProjectViewFileOperationKind.Move, nodes, target.id))
  }
}
