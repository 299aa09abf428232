// Stand-in for the database plugin's type of a column.
package com.intellij.database.model;

public interface DasType {
  DataType toDataType();
}
