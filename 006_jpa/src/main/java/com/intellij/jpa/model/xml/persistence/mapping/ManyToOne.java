package com.intellij.jpa.model.xml.persistence.mapping;

/** The many-to-one element of orm.xml. */
public interface ManyToOne extends RelationAttributeBase.AnyToOneBase {
}
