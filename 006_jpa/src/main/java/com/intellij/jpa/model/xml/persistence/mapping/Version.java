package com.intellij.jpa.model.xml.persistence.mapping;

/** The version element of orm.xml. */
public interface Version extends AttributeBase {
}
