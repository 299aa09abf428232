/*
 * Handles Enter in any tree taken from the context component: a leaf goes to the node's open
 * request, and a folder is collapsed if expanded, otherwise expanded.
 */
package com.jetbrains.thinclient.projectView

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.project.DumbAwareAction
import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode
import javax.swing.JTree

/** Enter opens the selected leaf and expands or collapses the selected folder. */
class EnterHandler : DumbAwareAction() {
  override fun actionPerformed(e: AnActionEvent) {
    val tree = PlatformCoreDataKeys.CONTEXT_COMPONENT.getData(e.dataContext) as? JTree ?: return
    val path = tree.selectionPath ?: return
    // Leafness comes from the tree's model, not the node, and a leaf that is not a
    // ThinClientProjectViewNode does nothing.
    when {
      tree.model.isLeaf(path.lastPathComponent) -> (path.lastPathComponent as? ThinClientProjectViewNode)?.open()
      tree.isExpanded(path) -> tree.collapsePath(path)
      else -> tree.expandPath(path)
    }
  }
}
