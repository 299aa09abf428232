package com.intellij.jpa.model.xml.persistence.mapping;

/** The many-to-many element of orm.xml. */
public interface ManyToMany extends RelationAttributeBase.NonManyToOneBase {
}
