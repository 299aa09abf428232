package com.intellij.jpa.jpb.model.core.model

import com.intellij.database.psi.DbDataSource
import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties
import com.intellij.jpa.jpb.model.model.CustomDataStore

/** A relational database that the model works with. */
abstract class AbstractRdbmsStore : CustomDataStore {
  abstract override val id: String
  abstract val dbProperties: DbProperties

  /**
   * This is null when the properties name no schema, and then the connection's default schema
   * applies.
   */
  override val customSchemaName: String? get() = dbProperties.currentSchema
}

/** A data source of the database view. */
class DataSourceRdbmsStore(val dataSource: DbDataSource) : AbstractRdbmsStore() {
  override val id: String get() = dataSource.uniqueId
  /**
   * The properties are built anew from the URL on each read, so currentSchema, and with it
   * customSchemaName, is null here.
   */
  override val dbProperties: DbProperties get() = DbProperties(dataSource.delegate.url)

  override fun toString(): String = dataSource.name
}
