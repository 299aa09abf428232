package com.intellij.jpa.jpb.model.ui.structure

import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project

/** A node of the ORM structure; its children come from [getChildrenImpl]. */
abstract class HSection<T : Any>(project: Project, value: T) : AbstractTreeNode<T>(project, value) {
  abstract fun getChildrenImpl(): Collection<AbstractTreeNode<*>>

  /**
   * Children are requested on every getChildren call, with no caching at this level.
   */
  override fun getChildren(): Collection<AbstractTreeNode<*>> = getChildrenImpl()
}

/** A node that sorts by a fixed order among its siblings. */
interface OrderSection {
  fun getOrder(): Int
}
