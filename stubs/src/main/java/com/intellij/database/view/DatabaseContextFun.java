// Stand-in for the database plugin's reading of an action's context: the database object selected in its view.
package com.intellij.database.view;

import com.intellij.database.psi.DbElement;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;

import java.util.List;

public final class DatabaseContextFun {
  private DatabaseContextFun() {
  }

  /** The database object that is the context's element, if it is one. */
  public static List<DbElement> getSelectedDbElements(DataContext context) {
    return context.getData(CommonDataKeys.PSI_ELEMENT) instanceof DbElement element ? List.of(element) : List.of();
  }
}
