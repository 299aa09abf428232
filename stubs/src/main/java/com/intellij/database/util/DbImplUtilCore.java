// Stand-in for the database plugin's helpers between data sources and their PSI.
package com.intellij.database.util;

import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasTable;
import com.intellij.database.psi.DbColumnImpl;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbTableImpl;

public final class DbImplUtilCore {
  private DbImplUtilCore() {
  }

  public static LocalDataSource getMaybeLocalDataSource(DbDataSource dataSource) {
    return dataSource == null ? null : dataSource.getDelegate();
  }

  /** Whether the data source has a URL to connect to. */
  public static boolean canConnectTo(LocalDataSource dataSource) {
    return dataSource.getUrl() != null && !dataSource.getUrl().isEmpty();
  }

  /**
   * Builds a new element on each call and gives null beyond tables and columns; the plugin finds
   * existing elements of any kind.
   */
  public static DbElement findElement(DbDataSource dataSource, DasObject object) {
    if (object instanceof DasTable table) return new DbTableImpl(dataSource.getProject(), table, dataSource.getDelegate());
    if (object instanceof DasColumn column) return new DbColumnImpl(dataSource.getProject(), column, dataSource.getDelegate());
    return null;
  }
}
