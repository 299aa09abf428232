// Stand-in for the database plugin's column.
package com.intellij.database.model;

public interface DasColumn extends DasObject {
  DasTable getTable();

  boolean isNotNull();

  DasType getDasType();
}
