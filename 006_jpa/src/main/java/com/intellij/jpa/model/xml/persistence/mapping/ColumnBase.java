package com.intellij.jpa.model.xml.persistence.mapping;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;

/** A column element of orm.xml: its name, table and nullability. */
public interface ColumnBase extends DomElement {
  @Attribute("name")
  GenericAttributeValue<String> getName();

  @Attribute("table")
  GenericAttributeValue<String> getTable();

  @Attribute("nullable")
  GenericAttributeValue<Boolean> getNullable();
}
