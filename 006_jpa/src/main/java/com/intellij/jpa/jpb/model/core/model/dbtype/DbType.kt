package com.intellij.jpa.jpb.model.core.model.dbtype

/** A database system, by the [id] that its JDBC URLs start with (jdbc:<id>...). */
enum class DbType(val id: String) {
  POSTGRES("postgres"), MYSQL("mysql"), ORACLE("oracle"), MSSQL("sqlserver"), H2("h2");

  companion object {
    @JvmStatic
    fun fromUrl(url: String?): DbType? = entries.firstOrNull { url?.startsWith("jdbc:${it.id}") == true }
  }
}
