/*
 * DOM model of a named-query element; its name is an XML attribute, while the query text is the
 * value of a query child element.
 */
package com.intellij.jpa.model.xml.persistence.mapping;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import com.intellij.util.xml.GenericDomValue;

/** The named-query element of orm.xml. */
public interface NamedQuery extends DomElement {
  @Attribute("name")
  GenericAttributeValue<String> getName();

  GenericDomValue<String> getQuery();
}
