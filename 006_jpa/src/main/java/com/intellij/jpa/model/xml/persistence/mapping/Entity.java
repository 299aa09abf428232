/*
 * DOM model of an orm.xml entity; its name attribute overrides PersistentEntity's name, and
 * addNamedQuery appends a new named-query child tag.
 */
package com.intellij.jpa.model.xml.persistence.mapping;

import com.intellij.persistence.model.PersistentEntity;
import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.GenericAttributeValue;
import com.intellij.util.xml.SubTagList;

/** The entity element of orm.xml. */
public interface Entity extends EntityBase, PersistentEntity {
  @Override
  @Attribute("name")
  GenericAttributeValue<String> getName();

  Table getTable();

  @SubTagList("named-query")
  NamedQuery addNamedQuery();
}
