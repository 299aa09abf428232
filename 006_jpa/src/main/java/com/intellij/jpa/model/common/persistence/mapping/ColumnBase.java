package com.intellij.jpa.model.common.persistence.mapping;

import com.intellij.util.xml.GenericValue;

/** A column of a mapping: its name and table. */
public interface ColumnBase {
  /**
   * GenericValue carries both the written string and its converted value.
   */
  GenericValue<String> getName();

  GenericValue<String> getTable();
}
