package com.intellij.jpa.model.xml.persistence.mapping;

import com.intellij.util.xml.DomElement;

/** The id element of orm.xml. */
public interface Id extends AttributeBase {
  Column getColumn();

  /**
   * Returned as a bare DomElement; no generator setting is exposed.
   */
  DomElement getGeneratedValue();
}
