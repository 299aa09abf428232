// Stand-in for the database plugin's PSI of a column.
package com.intellij.database.psi;

public interface DbColumn extends DbElement {
  DbTable getTable();
}
