package com.intellij.jpa.model.xml.persistence.mapping;

import com.intellij.util.xml.GenericDomValue;

/** The basic element of orm.xml. */
public interface Basic extends AttributeBase {
  /**
   * Whether the value is stored as a large object.
   */
  GenericDomValue<Boolean> getLob();

  Column getColumn();
}
