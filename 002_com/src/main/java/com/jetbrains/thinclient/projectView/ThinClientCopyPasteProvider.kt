/*
 * Copy and cut only record the current selection in this single shared object; paste and delete
 * fire a ProjectViewFileOperation on a node's pane model. The record lasts across panes and
 * actions until the next copy, cut or move paste replaces it. Copy empties the cut set and cut
 * fills it, and paste chooses Copy or Move by whether that set is empty.
 */
package com.jetbrains.thinclient.projectView

import com.intellij.ide.CopyProvider
import com.intellij.ide.CutProvider
import com.intellij.ide.DeleteProvider
import com.intellij.ide.PasteProvider
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.jetbrains.rd.ide.model.ProjectViewFileOperation
import com.jetbrains.rd.ide.model.ProjectViewFileOperationKind
import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode

/**
 * Copy, cut, paste and delete of project view nodes: the nodes copied or cut are remembered, and paste and delete ask
 * the backend of their pane to do the file operation. [cutMarker] holds the nodes cut and not yet pasted.
 */
object ThinClientCopyPasteProvider : CopyProvider, CutProvider, PasteProvider, DeleteProvider {
  val cutMarker: MutableSet<ThinClientProjectViewNode> = LinkedHashSet()
  private var copied: List<ThinClientProjectViewNode> = emptyList()

  /**
   * Only project view nodes with an id count, so the root, whose id is null, is never copied, cut,
   * pasted into or deleted.
   */
  private fun selected(dataContext: DataContext): List<ThinClientProjectViewNode> =
    PlatformCoreDataKeys.SELECTED_ITEMS.getData(dataContext)?.filterIsInstance<ThinClientProjectViewNode>()?.filter { it.id != null }.orEmpty()

  override fun performCopy(dataContext: DataContext) {
    cutMarker.clear()
    copied = selected(dataContext)
  }

  override fun isCopyEnabled(dataContext: DataContext): Boolean = selected(dataContext).isNotEmpty()

  override fun performCut(dataContext: DataContext) {
    copied = selected(dataContext)
    cutMarker.clear()
    cutMarker += copied
  }

  override fun isCutEnabled(dataContext: DataContext): Boolean = selected(dataContext).isNotEmpty()

  override fun performPaste(dataContext: DataContext) {
    // Paste needs exactly one selected node as the target, which matches the check in
    // isPasteEnabled.
    val target = selected(dataContext).singleOrNull() ?: return
    // A single operation goes to a single pane model, so paste is dropped if any recorded node
    // belongs to a pane other than the target's.
    if (copied.any { it.paneModel != target.paneModel }) return
    val kind = if (cutMarker.isEmpty()) ProjectViewFileOperationKind.Copy else ProjectViewFileOperationKind.Move
    target.paneModel.fileOperation.fire(ProjectViewFileOperation(kind, copied.mapNotNull { it.id }, target.id))
    // After a move the recorded nodes are forgotten, so paste turns disabled; after a copy they
    // stay and can be pasted again.
    if (kind == ProjectViewFileOperationKind.Move) copied = emptyList()
    cutMarker.clear()
  }

  override fun isPasteEnabled(dataContext: DataContext): Boolean = copied.isNotEmpty() && selected(dataContext).size == 1

  override fun deleteElement(dataContext: DataContext) {
    val nodes = selected(dataContext)
    // The ids of all selected nodes go to the first node's pane model; with an empty selection
    // nothing fires.
    nodes.firstOrNull()?.paneModel?.fileOperation?.fire(ProjectViewFileOperation(ProjectViewFileOperationKind.Delete, nodes.mapNotNull { it.id }, null))
  }

  override fun canDeleteElement(dataContext: DataContext): Boolean = selected(dataContext).isNotEmpty()
}
