// Stand-in for the database plugin's JDBC type helpers.
package com.intellij.database.util;

import java.sql.Types;

public final class JdbcUtil {
  private JdbcUtil() {
  }

  /** Whether columns of the JDBC type have a length (character and binary types). */
  public static boolean hasLength(int jdbcType) {
    return switch (jdbcType) {
      case Types.CHAR, Types.VARCHAR, Types.LONGVARCHAR, Types.NCHAR, Types.NVARCHAR, Types.LONGNVARCHAR, Types.BINARY, Types.VARBINARY,
        Types.LONGVARBINARY -> true;
      default -> false;
    };
  }
}
