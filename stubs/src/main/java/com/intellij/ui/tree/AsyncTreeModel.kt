// Stand-in for the host's asynchronous tree model: it serves the given model as it is (loaded at once) and walks it
// with visitors.
package com.intellij.ui.tree

import com.intellij.openapi.Disposable
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import javax.swing.tree.TreeModel
import javax.swing.tree.TreePath

class AsyncTreeModel(private val model: TreeModel, val showsLoading: Boolean, parent: Disposable) : TreeModel by model {
  /** Visits the paths depth first and resolves with the path where the visitor stopped, or null. */
  fun accept(visitor: TreeVisitor, allowLoading: Boolean): Promise<TreePath?> = Promises.resolvedPromise(visit(TreePath(model.root), visitor))

  private fun visit(path: TreePath, visitor: TreeVisitor): TreePath? {
    when (visitor.visit(path)) {
      TreeVisitor.Action.INTERRUPT -> return path
      TreeVisitor.Action.CONTINUE -> {
        val node = path.lastPathComponent
        for (i in 0 until model.getChildCount(node)) {
          val child = path.pathByAddingChild(model.getChild(node, i))
          visit(child, visitor)?.let { return it }
        }
      }
      else -> {}
    }
    return null
  }
}
