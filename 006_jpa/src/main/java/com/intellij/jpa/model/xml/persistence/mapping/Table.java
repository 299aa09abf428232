/*
 * DOM model of an entity's table element with its name, schema and catalog attributes; the getter
 * for the XML name attribute is called getTableName.
 */
package com.intellij.jpa.model.xml.persistence.mapping;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;

/** The table element of orm.xml. */
public interface Table extends DomElement {
  @Attribute("name")
  GenericAttributeValue<String> getTableName();

  @Attribute("schema")
  GenericAttributeValue<String> getSchema();

  @Attribute("catalog")
  GenericAttributeValue<String> getCatalog();
}
