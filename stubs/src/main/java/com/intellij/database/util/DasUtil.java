// Stand-in for the database plugin's model helpers.
package com.intellij.database.util;

import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasTable;

import java.util.List;

public final class DasUtil {
  private DasUtil() {
  }

  /**
   * Only tables and columns are handled here, and any other object gives null, whereas the
   * plugin's DasUtil looks through the object's parents for the schema.
   */
  public static String getSchema(DasObject object) {
    return object instanceof DasTable table ? table.getSchemaName() : object instanceof DasColumn column ? getSchema(column.getTable()) : null;
  }

  public static String getCatalog(DasObject object) {
    return object instanceof DasTable table ? table.getCatalogName() : object instanceof DasColumn column ? getCatalog(column.getTable()) : null;
  }

  @SuppressWarnings("unchecked")
  public static List<DasColumn> getColumns(DasObject table) {
    return table instanceof DasTable t ? (List<DasColumn>)t.getColumns() : List.of();
  }
}
