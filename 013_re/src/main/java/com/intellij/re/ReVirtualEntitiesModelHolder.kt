/*
 * Builds the reverse-engineering model of a data store's tables. getEntityModels loads a
 * DbSnapshotModel from the data source of the store's database view, then has a
 * ReverseEngineeringGenerator make one EntityModel per table name. DbSnapshotModel.load copies the
 * tables into liquibase's structure in two passes over a single map from each database table to
 * its copy. The first pass adds columns and primary keys, and the second adds foreign keys, whose
 * targets must already hold their columns.
 */
package com.intellij.re

import com.intellij.database.psi.DbPsiFacade
import com.intellij.jpa.jpb.model.core.model.AbstractRdbmsStore
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.jpa.jpb.model.model.CustomDataStore
import com.intellij.jpa.jpb.model.model.DbIdentifierHelper
import com.intellij.jpa.jpb.model.model.EntityModel
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.openapi.project.Project
import liquibase.structure.core.Column
import liquibase.structure.core.DataType
import liquibase.structure.core.ForeignKey
import liquibase.structure.core.PrimaryKey
import liquibase.structure.core.Relation
import liquibase.structure.core.Table

/** The model of all tables of a data store: the classes that an ORM framework would map them to. */
object ReVirtualEntitiesModelHolder {
  /** The classes of the tables of [dbSnapshotModel], a database of [dbType], by table. */
  class ReVirtualEntitiesModel(val dbType: DbType, val dbSnapshotModel: DbSnapshotModel, private val entities: Map<String, EntityModel>) {
    /**
     * Returns the first entry, in the map's order, whose key compareIdentifier matches with
     * tableName, or null when none does.
     */
    fun getEntityForTableName(tableName: String): EntityModel? =
      entities.entries.firstOrNull { DbIdentifierHelper.compareIdentifier(it.key, tableName) }?.value

    fun getRelationForTableName(tableName: String): Relation? =
      dbSnapshotModel.relations.firstOrNull { DbIdentifierHelper.compareIdentifier(it.name, tableName) }
  }

  fun getEntityModels(project: Project, dataStore: AbstractRdbmsStore, ormFramework: OrmFramework): ReVirtualEntitiesModel {
    val snapshot = DbSnapshotModel.load(project, dataStore)
    // A store with no database type is taken as PostgreSQL.
    val dbType = dataStore.dbProperties.type ?: DbType.POSTGRES
    val generator = ReverseEngineeringGenerator(project, dbType, ormFramework)
    // distinctBy keeps only the first table of each name, so a same-named table in another schema
    // gets no class of its own. Every class is made with no package.
    return ReVirtualEntitiesModel(dbType, snapshot, snapshot.relations.distinctBy { it.name }.associate { it.name to generator.createEntityModel(it, null) })
  }
}

/** The tables of a database in liquibase's snapshot structure: their columns with SQL types, primary and foreign keys. */
class DbSnapshotModel(val relations: List<Relation>) {
  companion object {
    /** The tables that the database view's data source of [dataStore] holds. */
    fun load(project: Project, dataStore: CustomDataStore): DbSnapshotModel {
      // Without a data source for the store's id, the table list is empty, and so is the model.
      val tables = DbPsiFacade.getInstance(project).findDataSource(dataStore.id)?.delegate?.tables.orEmpty()
      val relations = tables.associateWith { Table().setName(it.name).apply { setSchema(it.catalogName, it.schemaName) } }
      for (dasTable in tables) {
        val table = relations.getValue(dasTable)
        for (dasColumn in dasTable.columns) {
          table.addColumn(Column(dasColumn.name).setRelation(table).setType(DataType(dasColumn.dasType.toDataType().typeName)).setNullable(!dasColumn.isNotNull))
        }
        // Primary-key names with no matching column are dropped, and no key is set when none
        // remains.
        val primaryKey = dasTable.primaryKeyColumnNames.mapNotNull { table.getColumn(it) }
        if (primaryKey.isNotEmpty()) table.primaryKey = PrimaryKey(null, dasTable.catalogName, dasTable.schemaName, dasTable.name, *primaryKey.toTypedArray())
      }
      for (dasTable in tables) {
        val table = relations.getValue(dasTable)
        for (dasKey in dasTable.foreignKeys) {
          // The target must have the referenced name, and one in the referencing table's schema
          // and catalog comes first. For example, if orders in schema b references customer, which
          // exists in both a and b, then b.customer wins. When no table has that name, the key is
          // skipped.
          val target = relations.entries.filter { it.key.name == dasKey.refTableName }
            .let { named -> named.firstOrNull { it.key.schemaName == dasTable.schemaName && it.key.catalogName == dasTable.catalogName } ?: named.firstOrNull() }
            ?.value ?: continue
          // Columns that are not found on either side are dropped, so the two column lists may
          // differ in length.
          table.outgoingForeignKeys += ForeignKey(dasKey.name).setForeignKeyTable(table).setPrimaryKeyTable(target)
            .setForeignKeyColumns(dasKey.columns.mapNotNull { table.getColumn(it) })
            .setPrimaryKeyColumns(dasKey.refColumns.mapNotNull { target.getColumn(it) })
        }
      }
      return DbSnapshotModel(relations.values.toList())
    }
  }
}
