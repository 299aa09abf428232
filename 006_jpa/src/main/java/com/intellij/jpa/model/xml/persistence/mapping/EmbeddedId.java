package com.intellij.jpa.model.xml.persistence.mapping;

/** The embedded-id element of orm.xml. */
public interface EmbeddedId extends AttributeBase {
}
