// Stand-in for the persistence framework's JDBC type of a column.
package com.intellij.persistence.util;

import com.intellij.database.model.DasColumn;

import java.sql.JDBCType;
import java.sql.Types;

public final class JdbcTypesUtil {
  private JdbcTypesUtil() {
  }

  /** The java.sql.Types code of the column's SQL type name, OTHER when it names none. */
  public static int getJdbcType(DasColumn column, Object dataSource) {
    String name = column.getDasType().toDataType().typeName().toUpperCase().replaceAll("\\(.*", "").trim().replace(' ', '_');
    try {
      return JDBCType.valueOf(name).getVendorTypeNumber();
    }
    catch (IllegalArgumentException e) {
      return name.equals("INT") ? Types.INTEGER : name.equals("TEXT") ? Types.LONGVARCHAR : Types.OTHER;
    }
  }
}
