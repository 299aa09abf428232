package com.intellij.jpa.model.xml.persistence.mapping;

import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericDomValue;

/** The cascade element of a relationship in orm.xml: one flag per cascade kind. */
public interface CascadeType extends DomElement {
  /**
   * cascade-all stands for every kind; the other flags set kinds one by one.
   */
  GenericDomValue<Boolean> getCascadeAll();

  GenericDomValue<Boolean> getCascadePersist();

  GenericDomValue<Boolean> getCascadeMerge();

  GenericDomValue<Boolean> getCascadeRemove();

  GenericDomValue<Boolean> getCascadeRefresh();

  GenericDomValue<Boolean> getCascadeDetach();
}
