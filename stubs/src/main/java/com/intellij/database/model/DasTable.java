// Stand-in for the database plugin's table: its schema, catalog, columns and keys.
package com.intellij.database.model;

import java.util.List;

public interface DasTable extends DasObject {
  String getSchemaName();

  String getCatalogName();

  List<? extends DasColumn> getColumns();

  /** The columns of the primary key, in its order; empty when there is none. */
  default List<String> getPrimaryKeyColumnNames() {
    return List.of();
  }

  default List<DasForeignKey> getForeignKeys() {
    return List.of();
  }
}
