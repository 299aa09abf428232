package com.intellij.jpa.jpb.model.core.model

import com.intellij.database.psi.DbDataSource
import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties

/** A relational database that the model works with. */
abstract class AbstractRdbmsStore {
  abstract val id: String
  abstract val dbProperties: DbProperties
}

/** A data source of the database view. */
class DataSourceRdbmsStore(val dataSource: DbDataSource) : AbstractRdbmsStore() {
  override val id: String get() = dataSource.uniqueId
  override val dbProperties: DbProperties get() = DbProperties(dataSource.delegate.url)
}
