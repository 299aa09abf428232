// Stand-in for the database plugin's introspected model: tables and columns as the tests and the start describe them.
package com.intellij.database.model

class DasTableImpl(private val name: String, private val schema: String? = null, private val catalog: String? = null) : DasTable {
  private val columnList = mutableListOf<DasColumnImpl>()
  private val primaryKey = mutableListOf<String>()
  private val foreignKeyList = mutableListOf<DasForeignKey>()

  /** Adds a column of SQL type [typeName]. */
  fun column(name: String, typeName: String, length: Int = -1, precision: Int = 0, scale: Int = 0, notNull: Boolean = false): DasTableImpl =
    apply { columnList += DasColumnImpl(this, name, DataType(typeName, length, precision, scale), notNull) }

  fun primaryKey(vararg columns: String): DasTableImpl = apply { primaryKey += columns }

  /** Adds the foreign key [name] from [columns] to [refColumns] of the table [refTable]. */
  fun foreignKey(name: String, columns: List<String>, refTable: String, refColumns: List<String>): DasTableImpl =
    apply { foreignKeyList += DasForeignKey(name, columns, refTable, refColumns) }

  override fun getPrimaryKeyColumnNames(): List<String> = primaryKey

  override fun getForeignKeys(): List<DasForeignKey> = foreignKeyList

  override fun getName(): String = name

  override fun getSchemaName(): String? = schema

  override fun getCatalogName(): String? = catalog

  override fun getColumns(): List<DasColumn> = columnList

  override fun toString(): String = "table $name"
}

class DasColumnImpl(private val table: DasTable, private val name: String, private val type: DataType, private val notNull: Boolean) : DasColumn {
  override fun getName(): String = name

  override fun getTable(): DasTable = table

  override fun isNotNull(): Boolean = notNull

  override fun getDasType(): DasType = DasType { type }

  override fun toString(): String = "column ${table.name}.$name"
}
