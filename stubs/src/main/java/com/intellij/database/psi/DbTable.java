// Stand-in for the database plugin's PSI of a table.
package com.intellij.database.psi;

public interface DbTable extends DbElement {
}
