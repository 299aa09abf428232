// Stand-in for the database plugin's PSI of a data source.
package com.intellij.database.psi;

import com.intellij.database.dataSource.LocalDataSource;

public interface DbDataSource extends DbElement {
  String getUniqueId();

  LocalDataSource getDelegate();
}
