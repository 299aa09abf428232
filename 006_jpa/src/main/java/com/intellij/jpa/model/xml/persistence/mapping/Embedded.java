package com.intellij.jpa.model.xml.persistence.mapping;

/** The embedded element of orm.xml. */
public interface Embedded extends AttributeBase {
}
