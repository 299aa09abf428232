package com.intellij.jpa.jpb.model.core.model.dbprop

/** How to reach a database: its JDBC URL and the schema to work in. */
data class DbProperties(val url: String, val currentSchema: String? = null)
