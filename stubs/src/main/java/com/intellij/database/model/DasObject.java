// Stand-in for the database plugin's model object (a table, a column).
package com.intellij.database.model;

public interface DasObject {
  String getName();
}
