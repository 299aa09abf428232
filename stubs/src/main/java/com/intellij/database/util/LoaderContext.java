// Stand-in for the database plugin's introspection task of a data source.
package com.intellij.database.util;

import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.openapi.project.Project;

public record LoaderContext(Project project, LocalDataSource dataSource) {
  public static LoaderContext selectGeneralTask(Project project, LocalDataSource dataSource) {
    return new LoaderContext(project, dataSource);
  }
}
