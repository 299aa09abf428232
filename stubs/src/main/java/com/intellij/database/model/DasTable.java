// Stand-in for the database plugin's table: its schema, catalog and columns.
package com.intellij.database.model;

import java.util.List;

public interface DasTable extends DasObject {
  String getSchemaName();

  String getCatalogName();

  List<? extends DasColumn> getColumns();
}
