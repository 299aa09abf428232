package com.intellij.re.ui

import com.intellij.jpa.jpb.model.model.EntityAttributeModel
import com.intellij.jpa.jpb.model.service.EntityAttributeContext
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import javax.swing.JTable
import javax.swing.table.AbstractTableModel

/**
 * The columns of the chosen table as a tree table for an entity ([psiClass], in [packageName]): a row for each shown node,
 * with its check box, its column, and the attribute name, Java type and mapping type to edit.
 */
class DbColumnsTable(project: Project, packageName: String?, psiClass: PsiClass, context: EntityAttributeContext) : JTable() {
  /**
   * The root is never shown. Rows start at columnsNode, level 1, and its column nodes are at level
   * 2.
   */
  private val root = DbColumnTreeNode(null, EntityAttributeModel(), null, null)

  /** The node that holds the column nodes. */
  val columnsNode = DbColumnTreeNode("Columns", EntityAttributeModel(), null, null).also { root.add(it) }
  private val expanded = mutableSetOf<DbColumnTreeNode>()
  private val headers = listOf("", "Column", context.framework.naming.attributes, "Java Type", "Mapping Type")

  /** The column nodes of the table. */
  val dbColumns: List<DbColumnTreeNode> get() = columnsNode.children()

  /**
   * Rows are rebuilt on every access. A node's children appear only while the node is in expanded.
   */
  private val rows: List<DbColumnTreeNode>
    get() = buildList {
      fun visit(node: DbColumnTreeNode) {
        add(node)
        if (node in expanded) node.children().forEach(::visit)
      }
      visit(columnsNode)
    }

  private val tableModel = object : AbstractTableModel() {
    override fun getRowCount(): Int = rows.size

    override fun getColumnCount(): Int = headers.size

    override fun getColumnName(column: Int): String = headers[column]

    // Boolean for column 0 makes the table draw a check box there.
    override fun getColumnClass(column: Int): Class<*> = if (column == 0) java.lang.Boolean::class.java else String::class.java

    override fun getValueAt(row: Int, column: Int): Any? = rows[row].let { node ->
      when (column) {
        0 -> node.isChecked
        // Level 1 gets no indent, level 2 two spaces, and level 3 four. A null name shows as "".
        1 -> "  ".repeat(node.level - 1) + node.name.orEmpty()
        2 -> node.attributeName
        3 -> node.javaType
        else -> node.attrMappingType?.name
      }
    }

    // The "Columns" row, disabled nodes and the column-name cell cannot be edited.
    override fun isCellEditable(row: Int, column: Int): Boolean = rows[row].let { it != columnsNode && it.isEnabled && column != 1 }

    override fun setValueAt(value: Any?, row: Int, column: Int) {
      val node = rows[row]
      when (column) {
        0 -> node.isChecked = value == true
        2 -> node.attributeName = value as String?
        3 -> node.javaType = value as String?
        4 -> node.attrMappingType = AttrMappingType.entries.firstOrNull { it.name == value } ?: node.attrMappingType
      }
      fireTableRowsUpdated(row, row)
    }
  }

  init {
    model = tableModel
  }

  /** Shows the column nodes [nodes], with their children. */
  fun initDbColumns(nodes: List<DbColumnTreeNode>) {
    columnsNode.removeAllChildren()
    nodes.forEach(columnsNode::add)
    // New nodes are expanded at once, so their children show.
    expanded += nodes
    tableModel.fireTableDataChanged()
  }

  fun expandNode(node: DbColumnTreeNode) {
    expanded += node
    tableModel.fireTableDataChanged()
  }

  fun updateColumnSizes() {
    // Widths follow the five headers in order, by index.
    listOf(30, 200, 200, 250, 120).forEachIndexed { i, width -> columnModel.getColumn(i).preferredWidth = width }
  }
}
