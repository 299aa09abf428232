package com.intellij.jpa.model.xml.persistence.mapping;

/** The one-to-one element of orm.xml. */
public interface OneToOne extends RelationAttributeBase.AnyToOneBase, RelationAttributeBase.NonManyToOneBase {
}
