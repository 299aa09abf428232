// Stand-in for the liquibase-common plugin's renderer of a changelog preview tree: a change shows its kind and table.
package com.intellij.liquibase.common.gui

import com.intellij.psi.xml.XmlTag
import com.intellij.ui.ColoredTreeCellRenderer
import com.intellij.ui.SimpleTextAttributes
import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode

open class DefaultChangeLogTreeCellRender : ColoredTreeCellRenderer() {
  override fun customizeCellRenderer(tree: JTree, value: Any?, selected: Boolean, expanded: Boolean, leaf: Boolean, row: Int,
                                     hasFocus: Boolean) {
    when (val userObject = (value as? DefaultMutableTreeNode)?.userObject) {
      is XmlTag -> {
        append(getLocationString(userObject.name))
        userObject.getAttributeValue("tableName")?.let { append(" $it", SimpleTextAttributes.GRAYED_ATTRIBUTES) }
      }
      null -> {}
      else -> append(userObject.toString())
    }
  }

  open fun getLocationString(tagName: String): String = tagName
}
