/*
 * DOM view of a persistence-unit element with its exclude-unlisted-classes flag;
 * JpaUtil.isExcludeUnlistedClasses treats only an explicit true as set.
 */
package com.intellij.jpa.model.xml.persistence;

import com.intellij.persistence.model.PersistencePackage;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericDomValue;

/** A persistence unit of persistence.xml. */
public interface PersistenceUnit extends PersistencePackage, DomElement {
  GenericDomValue<Boolean> getExcludeUnlistedClasses();
}
