// Stand-in for the database plugin's navigation to its view: the view here is the element it last selected.
package com.intellij.database.view;

import com.intellij.database.psi.DbElement;
import com.intellij.openapi.util.Key;

public final class DbNavigationUtils {
  public static final Key<DbElement> SELECTED = Key.create("database.view.selected");

  private DbNavigationUtils() {
  }

  /**
   * requestFocus is ignored and no view opens here, unlike the database plugin.
   */
  public static void navigateToDatabaseView(DbElement element, boolean requestFocus) {
    element.getProject().putUserData(SELECTED, element);
  }
}
