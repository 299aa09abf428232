package com.jetbrains.thinclient.projectView.nodes

import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.ide.model.ProjectViewFileOperation
import com.jetbrains.rd.ide.model.ProjectViewFileOperationKind
import com.jetbrains.rd.ide.model.ProjectViewNodeModel
import com.jetbrains.rd.ide.model.ProjectViewPaneModel

/** A node of a backend pane as the frontend tree shows it; the invisible root has no id. */
class ThinClientProjectViewNode(project: Project, val paneModel: ProjectViewPaneModel, model: ProjectViewNodeModel?) :
  AbstractTreeNode<ProjectViewNodeModel?>(project, model) {

  /**
   * Null when there is no node model, as for the root that the tree model creates.
   */
  val id: Int? = model?.id

  val virtualFile: VirtualFile?
    get() = value?.filePath?.let { LocalFileSystem.getInstance().findFileByPath(it) }

  /** Asks the backend to open the node. */
  fun open() {
    // A node without an id sends nothing.
    id?.let { paneModel.fileOperation.fire(ProjectViewFileOperation(ProjectViewFileOperationKind.Open, listOf(it), null)) }
  }

  /**
   * Compares by pane and id rather than by object, because the tree model makes new node objects
   * each time it rebuilds.
   */
  override fun equals(other: Any?): Boolean = other is ThinClientProjectViewNode && other.paneModel === paneModel && other.id == id

  /**
   * Matches equals: equal nodes have equal ids. A node without an id hashes to 0.
   */
  override fun hashCode(): Int = id ?: 0

  override fun toString(): String = value?.name ?: paneModel.name
}
