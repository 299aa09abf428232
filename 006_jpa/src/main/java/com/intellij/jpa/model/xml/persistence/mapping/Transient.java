package com.intellij.jpa.model.xml.persistence.mapping;

/** The transient element of orm.xml. */
public interface Transient extends AttributeBase {
}
