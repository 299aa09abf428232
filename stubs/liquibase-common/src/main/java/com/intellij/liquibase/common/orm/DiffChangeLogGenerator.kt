// Stand-in for the liquibase-common plugin's diff engine: a changelog that creates the tables the target lacks and adds
// the columns its tables lack, one changeset each.
package com.intellij.liquibase.common.orm

import com.intellij.database.model.DasTable
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTag

object DiffChangeLogGenerator {
  fun generate(project: Project, source: List<DiffTable>, target: List<DasTable>): XmlTag {
    val changeLog = (PsiFileFactory.getInstance(project).createFileFromText("changelog.xml", "<databaseChangeLog/>") as XmlFile).rootTag
    val stamp = System.currentTimeMillis()
    var count = 0
    fun changeSet(kind: String, table: DiffTable): XmlTag = changeLog.addSubTag("changeSet").apply {
      setAttribute("id", "$stamp-${++count}")
      setAttribute("author", System.getProperty("user.name"))
    }.addSubTag(kind).apply {
      setAttribute("tableName", table.name)
      setAttribute("schemaName", table.schema)
    }
    fun XmlTag.column(column: DiffColumn) = addSubTag("column").apply {
      setAttribute("name", column.name)
      setAttribute("type", column.type)
      if (column.primaryKey) addSubTag("constraints").apply {
        setAttribute("primaryKey", "true")
        setAttribute("nullable", "false")
      }
    }
    for (table in source) {
      val existing = target.firstOrNull { it.name.equals(table.name, ignoreCase = true) }
      if (existing == null) {
        changeSet("createTable", table).apply { table.columns.forEach { column(it) } }
        continue
      }
      val missing = table.columns.filter { column -> existing.columns.none { it.name.equals(column.name, ignoreCase = true) } }
      if (missing.isNotEmpty()) changeSet("addColumn", table).apply { missing.forEach { column(it) } }
    }
    return changeLog
  }
}
