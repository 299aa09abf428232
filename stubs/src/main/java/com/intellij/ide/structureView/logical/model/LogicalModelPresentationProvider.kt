// Stand-in for the host's presentation of a model object in the logical structure view
// (extension point com.intellij.logicalStructure.presentationProvider).
package com.intellij.ide.structureView.logical.model

import com.intellij.ide.util.treeView.PresentableNodeDescriptor.ColoredFragment
import java.util.concurrent.CompletableFuture
import javax.swing.Icon

abstract class LogicalModelPresentationProvider<T> {
  abstract fun getName(t: T): String?

  open fun getIcon(t: T): Icon? = null

  /** The text shown for [t], in fragments. */
  open fun getColoredText(t: T): List<ColoredFragment> = listOf(ColoredFragment(getName(t) ?: "", com.intellij.ui.SimpleTextAttributes.SIMPLE_CELL_ATTRIBUTES))

  /** Handles a click on the fragment [fragmentIndex]; completes with whether the click was consumed. */
  open fun handleClick(t: T, fragmentIndex: Int): CompletableFuture<Boolean> = CompletableFuture.completedFuture(false)
}
