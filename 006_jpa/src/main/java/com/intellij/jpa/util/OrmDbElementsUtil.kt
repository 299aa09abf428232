/*
 * Extension functions that find the database table and column behind an ORM entity or one of its
 * attributes, returning null as soon as any step finds nothing. The attribute overload asks the
 * framework's mapping provider for a table and column name pair and passes them to the name-based
 * lookup. That lookup finds the table through getDbTable and then the column inside it. getDbTable
 * uses the ORM unit's default data source, or else the project's data source if it is the only
 * one.
 */
package com.intellij.jpa.util

import com.intellij.database.psi.DbColumn
import com.intellij.database.psi.DbPsiFacade
import com.intellij.database.psi.DbTable
import com.intellij.database.util.DasUtil
import com.intellij.database.util.DbImplUtilCore
import com.intellij.jpa.ORMReferencesUtil
import com.intellij.jpa.jpb.model.orm.ep.OrmMappingProvider
import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmEntityAttribute
import com.intellij.jpa.jpb.model.util.OrmUtil

fun OrmEntity.getDbTable(columnTableName: String? = null): DbTable? {
    val ormClass = classPsiPointer?.element ?: return null

    val provider = OrmMappingProvider.findForFramework(this.ormFramework) ?: return null
    val schemaNameFromTable = provider.getSchemaName(this)
    // An explicit column table name, such as a secondary table, takes precedence over the entity's
    // mapped table name.
    val tableName = columnTableName ?: provider.getTableName(this) ?: return null

    val ormUnit = OrmUtil.getOrmUnitForPsiClass(this.ormFramework, ormClass)
    val defaultDataSourceId = ormUnit?.defaultDataSourceId

    val dbManager = DbPsiFacade.getInstance(ormClass.project)
    val dataSource = if (defaultDataSourceId != null) {
        dbManager.findDataSource(defaultDataSourceId)
    } else {
        // singleOrNull yields null for zero or several data sources, so without a configured
        // default no data source is guessed.
        dbManager.dataSources.singleOrNull()
    } ?: return null

    return ORMReferencesUtil.getTableVariants(listOf(dataSource), schemaNameFromTable)
        .find { it.name.equals(tableName, true) }
}


fun OrmEntity.getDbColumn(columnName: String, columnTableName: String? = null): DbColumn? {
    val table = this.getDbTable(columnTableName) ?: return null
    val columns = DasUtil.getColumns(table.dasObject)
    val column =  columns.firstOrNull {it.name.equals(columnName, true)} ?: return null
    // The DAS column is mapped back to its PSI element; anything other than a DbColumn becomes
    // null.
    val dbColumn = DbImplUtilCore.findElement(table.dataSource, column)
    return dbColumn as? DbColumn
}

fun OrmEntity.getDbColumn(ormAttribute: OrmEntityAttribute, from: OrmEntity? = null, sourceEmbeddedName: String? = null): DbColumn? {
    val provider = OrmMappingProvider.findForFramework(this.ormFramework) ?: return null

    // The pair holds the table name first and the column name second, matching the call below.
    val names = provider.getNavigationTableAndColumnNames(ormAttribute, this, from, sourceEmbeddedName) ?: return null
    return this.getDbColumn(names.second, names.first)
}
