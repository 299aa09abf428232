// Stand-in for the database plugin's synchronization: no database is introspected here, the data source counts the request.
package com.intellij.database.util;

public final class DataSourceUtil {
  private DataSourceUtil() {
  }

  public static void performManualSyncTask(LoaderContext context) {
    // Unlike the database plugin, nothing is loaded from the database in this stub.
    context.dataSource().synchronized_();
  }
}
