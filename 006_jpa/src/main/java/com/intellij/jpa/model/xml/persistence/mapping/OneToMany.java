package com.intellij.jpa.model.xml.persistence.mapping;

/** The one-to-many element of orm.xml. */
public interface OneToMany extends RelationAttributeBase.NonManyToOneBase {
}
