// Stand-in for the liquibase-common plugin's diff models (extension point com.intellij.liquibase.common.ormDiffModelProvider):
// the tables that the units of one ORM framework map to.
package com.intellij.liquibase.common.orm

import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.jpa.jpb.model.orm.model.OrmUnit
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

abstract class OrmDiffModelProvider {
  abstract val framework: OrmFramework

  abstract fun getTables(unit: OrmUnit): List<DiffTable>

  companion object {
    @JvmField
    val EP_NAME = ExtensionPointName<OrmDiffModelProvider>("com.intellij.liquibase.common.ormDiffModelProvider")

    @JvmStatic
    fun getSupportedFrameworks(project: Project): List<OrmFramework> = EP_NAME.extensionList.map { it.framework }

    @JvmStatic
    fun findForFramework(framework: OrmFramework): OrmDiffModelProvider? = EP_NAME.extensionList.firstOrNull { it.framework == framework }
  }
}

/** A table that a unit maps to. */
data class DiffTable(val name: String, val schema: String?, val columns: List<DiffColumn>)

/** A column of a [DiffTable], of a Liquibase type such as BIGINT or VARCHAR(255). */
data class DiffColumn(val name: String, val type: String, val primaryKey: Boolean)
