/*
 * Presents a backend pane's flat node map as a Swing TreeModel. Children are grouped by parentId
 * and kept in a cache. A structural refresh or invalidate drops that cache, and the next query
 * rebuilds it from the model's nodes. refresh sends one structure-changed or nodes-changed event
 * per path to every registered listener.
 */
package com.jetbrains.thinclient.projectView

import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.SwingUtilities
import javax.swing.event.TreeModelEvent
import javax.swing.event.TreeModelListener
import javax.swing.tree.TreeModel
import javax.swing.tree.TreePath

/** The tree of a backend pane's nodes: the children of a node are the nodes whose parent it is, in id order. */
class ThinClientTreeModel(private val binding: ThinClientProjectViewPaneBinding) : TreeModel {
  private val listeners = CopyOnWriteArrayList<TreeModelListener>()
  /**
   * The root wraps no node model, so its id is null and its children are the nodes whose parentId
   * is null.
   */
  private val root = ThinClientProjectViewNode(binding.project, binding.model, null)
  private var children: Map<Int?, List<ThinClientProjectViewNode>>? = null

  private fun children(node: Any?): List<ThinClientProjectViewNode> {
    // Example: nodes 3 and 1 with parent null and node 2 with parent 1 give the root children [1,
    // 3] and node 1 children [2]. Each rebuild wraps the nodes in new objects.
    val all = children ?: binding.model.nodes.values.sortedBy { it.id }
      .groupBy({ it.parentId }, { ThinClientProjectViewNode(binding.project, binding.model, it) }).also { children = it }
    return all[(node as ThinClientProjectViewNode).id].orEmpty()
  }

  override fun getRoot(): Any = root

  override fun getChild(parent: Any?, index: Int): Any = children(parent)[index]

  override fun getChildCount(parent: Any?): Int = children(parent).size

  override fun isLeaf(node: Any?): Boolean = children(node).isEmpty()

  /**
   * indexOf relies on nodes being equal by pane model and id, so a node from an earlier cache
   * still finds its index; the result is -1 when the node is absent.
   */
  override fun getIndexOfChild(parent: Any?, child: Any?): Int = children(parent).indexOf(child)

  override fun valueForPathChanged(path: TreePath?, newValue: Any?) {}

  override fun addTreeModelListener(l: TreeModelListener) {
    listeners += l
  }

  override fun removeTreeModelListener(l: TreeModelListener) {
    listeners -= l
  }

  /** Reads the backend's nodes again. */
  fun invalidate() {
    children = null
    // Reports the whole tree from the root as restructured, so listeners query it again against
    // the fresh cache.
    refresh(listOf(TreePath(root)), true)
  }

  fun runOrInvokeLater(action: () -> Unit) {
    if (SwingUtilities.isEventDispatchThread()) action() else SwingUtilities.invokeLater(action)
  }

  /** Tells the tree that the nodes at [paths] changed, with their subtrees when [structure] is set. */
  fun refresh(paths: List<TreePath>, structure: Boolean) {
    if (structure) children = null
    for (path in paths) {
      val event = TreeModelEvent(this, path)
      listeners.forEach { if (structure) it.treeStructureChanged(event) else it.treeNodesChanged(event) }
    }
  }
}
