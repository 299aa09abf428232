// Stand-in for the maker's platform helpers: the project of a data context, and walks to a tree's root.
package com.jetbrains.rd.platform.util

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project

fun DataContext.getProject(): Project? = getData(CommonDataKeys.PROJECT)

object TreeTraverse {
  /** [node] and its ancestors up to the root. */
  fun <T : Any> pathToRoot(node: T, parent: (T) -> T?): Sequence<T> = generateSequence(node, parent)
}
