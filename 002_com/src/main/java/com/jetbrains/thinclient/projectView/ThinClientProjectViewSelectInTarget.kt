package com.jetbrains.thinclient.projectView

import com.intellij.ide.SelectInTarget
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import javax.swing.tree.TreePath

/** Selects a file in a pane: the node of the backend pane whose file it is. */
class ThinClientProjectViewSelectInTarget(private val pane: ThinClientProjectViewPane) : SelectInTarget {
  fun selectIn(project: Project, file: VirtualFile, requestFocus: Boolean): Promise<TreePath> {
    // Backslashes become slashes, so a backend path written with Windows separators matches
    // VirtualFile.path, which uses '/'.
    val node = pane.binding.model.nodes.values.firstOrNull { it.filePath?.replace('\\', '/') == file.path }
               ?: return Promises.cancelledPromise()
    return pane.select(node.id, requestFocus)
  }

  override fun toString(): String = pane.title
}
