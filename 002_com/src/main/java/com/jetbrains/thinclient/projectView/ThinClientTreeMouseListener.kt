/*
 * Opens a project view node on a double click. The click point is mapped to a tree path, and only
 * a leaf by the tree's model whose node is a ThinClientProjectViewNode sends the open request.
 */
package com.jetbrains.thinclient.projectView

import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JTree

/** A double click on a leaf opens its node. */
class ThinClientTreeMouseListener : MouseAdapter() {
  override fun mouseClicked(e: MouseEvent) {
    if (e.clickCount != 2) return
    val tree = e.component as? JTree ?: return
    val path = tree.getPathForLocation(e.x, e.y) ?: return
    if (tree.model.isLeaf(path.lastPathComponent)) (path.lastPathComponent as? ThinClientProjectViewNode)?.open()
  }
}
