/*
 * DOM model of an orm.xml attribute mapping, whose name is read from the XML name attribute and
 * overrides the persistence model's getName.
 */
package com.intellij.jpa.model.xml.persistence.mapping;

import com.intellij.persistence.model.PersistentAttribute;
import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;

/** An attribute element of orm.xml. */
public interface AttributeBase extends PersistentAttribute, DomElement {
  @Override
  @Attribute("name")
  GenericAttributeValue<String> getName();
}
