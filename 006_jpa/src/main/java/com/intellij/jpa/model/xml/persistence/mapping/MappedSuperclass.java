package com.intellij.jpa.model.xml.persistence.mapping;

import com.intellij.persistence.model.PersistentSuperclass;

/** The mapped-superclass element of orm.xml. */
public interface MappedSuperclass extends EntityBase, PersistentSuperclass {
}
