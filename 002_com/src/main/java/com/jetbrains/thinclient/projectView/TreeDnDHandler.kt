package com.jetbrains.thinclient.projectView

import java.awt.dnd.DropTargetAdapter
import java.awt.dnd.DropTargetDragEvent
import java.awt.dnd.DropTargetDropEvent
import javax.swing.JTree

/** Expands the folder under a drag so that a drop can reach its children. */
class TreeDnDHandler(private val tree: JTree) {
  fun installOn(tree: JTree) {
    // A tree without a drop target gets no listener.
    tree.dropTarget?.addDropTargetListener(object : DropTargetAdapter() {
      override fun dragOver(event: DropTargetDragEvent) {
        val path = tree.getPathForLocation(event.location.x, event.location.y) ?: return
        // Hovering over a folder expands it. Leaves stay as they are.
        if (!tree.model.isLeaf(path.lastPathComponent)) tree.expandPath(path)
      }

      override fun drop(event: DropTargetDropEvent) {}
    })
  }
}
