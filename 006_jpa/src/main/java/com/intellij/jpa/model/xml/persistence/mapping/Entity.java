package com.intellij.jpa.model.xml.persistence.mapping;

import com.intellij.util.xml.SubTagList;

/** The entity element of orm.xml. */
public interface Entity extends EntityBase {
  Table getTable();

  @SubTagList("named-query")
  NamedQuery addNamedQuery();
}
