// Stand-in for the host's tree helpers: finding a path with a visitor, expanding to it and selecting it, expanding and
// collapsing all.
package com.intellij.util.ui.tree

import com.intellij.ui.tree.AsyncTreeModel
import com.intellij.ui.tree.TreeVisitor
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import java.util.concurrent.CancellationException
import javax.swing.JTree
import javax.swing.tree.TreePath

object TreeUtil {
  @JvmStatic
  fun expandAll(tree: JTree) {
    var row = 0
    while (row < tree.rowCount) tree.expandRow(row++)
  }

  /** Collapses every node deeper than [keepLevels] levels below the root. */
  @JvmStatic
  fun collapseAll(tree: JTree, keepLevels: Int) {
    for (row in tree.rowCount - 1 downTo 0) {
      if (tree.getPathForRow(row).pathCount - 1 > keepLevels) tree.collapseRow(row)
    }
  }

  /** Swing's own key bindings of a tree serve here; the host's extra tree actions are not rebuilt. */
  @JvmStatic
  fun installActions(tree: JTree) {
  }

  /** Finds the path the visitor stops at and expands its parents; rejected when there is none. */
  @JvmStatic
  fun promiseMakeVisible(tree: JTree, visitor: TreeVisitor): Promise<TreePath> {
    val promise = AsyncPromise<TreePath>()
    // Only an AsyncTreeModel works here; the host's helper accepts any tree model.
    val model = tree.model as AsyncTreeModel
    model.accept(visitor, true).onSuccess { path ->
      if (path == null) promise.setError(CancellationException("Nothing found"))
      else {
        tree.makeVisible(path)
        promise.setResult(path)
      }
    }
    return promise
  }

  @JvmStatic
  fun selectPath(tree: JTree, path: TreePath) {
    tree.selectionPath = path
    tree.scrollPathToVisible(path)
  }
}
