package com.intellij.jpa.jpb.model.core.model.dbprop

import com.intellij.jpa.jpb.model.core.model.dbtype.DbType

/** How to reach a database: its JDBC URL and the schema to work in. */
data class DbProperties(val url: String, val currentSchema: String? = null) {
  /**
   * Cuts at the first '?' and then at the first ';'. For example, jdbc:h2:mem:db;MODE=X?a=b gives
   * jdbc:h2:mem:db.
   */
  val urlWithoutParams: String get() = url.substringBefore('?').substringBefore(';')

  /** The database system of the URL, or null when it is not known. */
  val type: DbType? get() = DbType.fromUrl(url)
}
